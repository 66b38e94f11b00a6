/*
 * Copies a file out of the APK assets to a file path on device storage. copyAssetsToSdCard records
 * both paths in static fields, then copies the named asset to base_path, overwriting any file
 * already there. getAllFiles walks an asset directory recursively and passes each entry it takes
 * for a file to copyFile.
 */
package com.elrivel.tzcq;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipAssets {
    private static String goal_path = "";
    /**
     * copyFile always reads its destination from this field instead of taking it as a parameter.
     */
    private static String base_path = "";

    /**
     *
     * @param appContext 应用上下文
     * @param goal_path assets中的文件名
     * @param base_path 目标文件路径
     */
    public static void copyAssetsToSdCard(Context appContext, String goal_path, String base_path) {
        UnzipAssets.base_path = base_path;
        UnzipAssets.goal_path = goal_path;
        copyFile(goal_path, appContext.getAssets());
    }

    //复制assets中的文件到目标路径
    private static void copyFile(String name, AssetManager am) {
        InputStream is = null;
        OutputStream os = null;
        // Copies in 1 KB chunks. A missing asset or unwritable destination is only logged, and the
        // finally block closes whichever streams were opened.
        try {
            is = am.open(name);
            // base_path is a full file path, not a directory, and its parent directory must
            // already exist.
            os = new FileOutputStream(new File(base_path));
            byte[] buffer = new byte[1024];
            int i = 0;
            while ((i = is.read(buffer)) != -1) {
                os.write(buffer, 0, i);
            }
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void getAllFiles(String path, AssetManager am) {
        try {
            String[] list = am.list(path);
            for (String string : list) {
                String name = path + "/" + string;
                // A name that contains a dot is treated as a file; a name without one is listed
                // again as a subdirectory.
                if (name.contains(".")) {
                    copyFile(name, am);
                } else {
                    getAllFiles(name, am);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
