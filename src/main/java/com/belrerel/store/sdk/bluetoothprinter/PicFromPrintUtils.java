/*
 * Turns a Bitmap into raster bytes for an ESC/POS printer. The image is cut into 24-row bands, and
 * each pixel becomes one bit chosen by isBlack.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片转打印数据（ESC/POS 24 点双密度位图）
 */
public class PicFromPrintUtils {

    /**
     * 每 24 行像素为一段：段首为位图命令 ESC * 33 nL nH（nL、nH 为图片宽度的低、高字节），
     * 之后每列 3 个字节（自上而下 24 个点，高位在上），段尾换行。
     * 灰度低于 128 且不透明的像素打印为黑点。
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Rounds up so a partial last band still prints. For example, height 50 gives 3 bands;
        // rows 50–71 of the last band lie past the image and stay white.
        int bands = (height + 23) / 24;
        // Exact size per band: 5 command bytes, 3 bytes per column and 1 line feed. Width 384
        // gives 1158 bytes per band.
        byte[] data = new byte[bands * (5 + width * 3 + 1)];
        int k = 0;
        for (int band = 0; band < bands; band++) {
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            data[k++] = (byte) (width % 256);
            data[k++] = (byte) (width / 256);
            for (int x = 0; x < width; x++) {
                for (int b = 0; b < 3; b++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = band * 24 + b * 8 + bit;
                        if (y < height && isBlack(bmp.getPixel(x, y))) {
                            // 0x80 >> bit puts the top row of each 8-row group in bit 7.
                            value |= 0x80 >> bit;
                        }
                    }
                    data[k++] = (byte) value;
                }
            }
            data[k++] = 10;
        }
        return data;
    }

    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Weighted sum with 299/587/114 per mille; pure red (255,0,0) gives 76, which is dark
        // enough to print.
        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return gray < 128;
    }
}
