package com.altavio.kaclientsixplus;

/**
 * The test JVM's system class loader: the usual one, less android.os.Build. Robolectric runs the
 * app on android-all inside its sandbox, but the jar is on the plain class path too, where RxJava
 * looks for android.os.Build through the system class loader; that uninstrumented copy cannot
 * start outside the sandbox and takes RxJava's schedulers down with it.
 */
public class HostClassLoader extends ClassLoader {

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
