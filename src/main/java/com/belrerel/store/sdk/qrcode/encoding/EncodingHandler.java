/*
 * Renders a string as a square QR code bitmap with zxing's QRCodeWriter. Both public methods share
 * one encoder that paints set modules black and every other pixel with the chosen background, so
 * they differ only in a transparent versus white background. Encoding errors reach the caller as
 * WriterException.
 */
package com.belrerel.store.sdk.qrcode.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码位图（zxing）
 */
public final class EncodingHandler {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int TRANSPARENT = 0x00000000;

    /**
     * 黑色码点，透明底
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        return encode(str, widthAndHeight, TRANSPARENT);
    }

    /**
     * 黑色码点，白底
     */
    public static Bitmap createQRCodeWhiteBg(String str, int widthAndHeight) throws WriterException {
        return encode(str, widthAndHeight, WHITE);
    }

    private static Bitmap encode(String str, int size, int background) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // Declares UTF-8 so characters beyond ASCII are encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
        // The size is read back from the matrix because the writer can return a larger matrix than
        // requested when size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout matching the stride given to setPixels; for example, with width
                // 200, pixel (3, 2) lands at index 403.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
