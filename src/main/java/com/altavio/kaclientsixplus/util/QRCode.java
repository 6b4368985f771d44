/*
 * Encodes text as a 400 by 400 pixel QR code bitmap, with black modules on a white background.
 */
package com.altavio.kaclientsixplus.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码图片
 */
public class QRCode {

    private static final int SIZE = 400;

    public static Bitmap createQRCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Bitmap pixels are stored row by row, so point (x, y) goes to index y * SIZE
                    // + x; for x = 5 and y = 2 that is 2 * 400 + 5 = 805.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // A WriterException, for example for text too long to fit in a QR code, is rethrown as
            // an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
