/*
 * Turns a string into a black-and-white Bitmap with ZXing: createOneDCode draws a CODE_128 barcode
 * and createQRCode a square QR code. Each method encodes to a BitMatrix, copies it into a
 * row-major ARGB pixel array and builds an ARGB_8888 bitmap from it, throwing WriterException when
 * encoding fails.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码
 */
public final class EncodingHandler {
	/**
	 * Opaque ARGB colours for set and unset matrix cells.
	 */
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xFFFFFFFF;

	/** 一维码 */
	public static Bitmap createOneDCode(String contents,int width,int height) throws WriterException {
		// 生成一维码
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊二维码
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128,width, height);

		// The bitmap size is read back from the matrix rather than taken from the arguments, so
		// the pixel array matches what ZXing produced.
		int width_a = matrix.getWidth();
		int height_a = matrix.getHeight();

		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width_a * height_a];
		for (int y = 0; y < height_a; y++) {
			for (int x = 0; x < width_a; x++) {
				// Cell (x, y) goes to index y * width_a + x; with width_a 3, cell (1, 2) lands at
				// index 7.
				if (matrix.get(x, y))
					pixels[y * width_a + x] = BLACK;
				else
					pixels[y * width_a + x] = WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width_a, height_a,
				Bitmap.Config.ARGB_8888);
		// Offset 0 and stride width_a match the row-major layout of pixels.
		bitmap.setPixels(pixels, 0, width_a, 0, 0, width_a, height_a);
		return bitmap;
	}

	/**
	 * 需要引入core包
	 * 
	 * @throws com.google.zxing.WriterException
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Both sides are widthAndHeight, and the UTF-8 character-set hint is passed to the
		// encoder.
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);

		int width = matrix.getWidth();
		int height = matrix.getHeight();

		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y))
					pixels[y * width + x] = BLACK;
				else
					pixels[y * width + x] = WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
