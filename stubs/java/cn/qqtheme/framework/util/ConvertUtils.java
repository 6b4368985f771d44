/*
 * Replacement for cn.qqtheme.framework (a picker library that no registry serves): only what the
 * app calls.
 */
package cn.qqtheme.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String toString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
