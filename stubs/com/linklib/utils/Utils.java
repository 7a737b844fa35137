// Stand-in for the outside library com.linklib, which no registry serves.
package com.linklib.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    public static String getRootPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /** True when the package manager reads the file as an APK. */
    public static boolean checkApkFOK(Context ctx, String path) {
        return ctx.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void saveDataToSD(Context ctx, String name, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(getRootPath(ctx), name))) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            MLog.d("Utils", name + ": " + e);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
