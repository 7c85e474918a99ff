/*
 * Loads a whole text file from the app's assets into memory and decodes it as UTF-8.
 */
package com.belrerel.store.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 读取 assets 下的文本文件（UTF-8），读取失败返回空字符串
     */
    public static String readAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding only after all chunks are collected keeps multi-byte characters that are
            // split across 4 KB reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string here looks the same as an empty asset.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
