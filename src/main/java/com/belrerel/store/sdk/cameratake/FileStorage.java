/*
 * Creates image files for camera capture and cropping under the app's own pictures directory. The
 * constructor picks and creates the directory once; createIconFile then makes an empty file there
 * under the given name. PERMISSIONS lists what must be granted before taking a photo.
 */
package com.belrerel.store.sdk.cameratake;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.belrerel.store.common.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照和裁剪用的图片文件，放在应用自己的图片目录（FileProvider 的 external-files-path "Pictures/"）
 */
public class FileStorage {

    /**
     * 拍照需要的运行时权限
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final File iconDir;

    public FileStorage() {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // 没有外部存储时退回内部存储
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The result is ignored; mkdirs returns false when the directory already exists, which is
        // the usual case.
        dir.mkdirs();
        iconDir = dir;
    }

    /**
     * 以当前时间命名的 jpg 文件名
     */
    public static String getFileName() {
        // The millisecond field keeps two quick shots from getting the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 在图片目录里新建一个空文件，同名的旧文件先删掉
     */
    public File createIconFile(String fileName) {
        File file = new File(iconDir, fileName);
        try {
            if (file.exists()) {
                // Deleting first means createNewFile creates a fresh empty file instead of
                // returning false for an existing one.
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            // On IOException the error is only printed, and the File is still returned even though
            // it may not exist.
            e.printStackTrace();
        }
        return file;
    }
}
