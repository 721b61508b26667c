package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for the outside save-restoring library, which no registry serves. On the first start
 * only, it copies the files under the assets folder "saves/" into the app's files directory, keeping
 * their paths, and records that it did, so later starts leave the player's saves alone.
 */
public class SavesRestoringPortable {
    private static final String TAG = "SavesRestoringPortable";
    private static final String ASSETS_FOLDER = "saves";
    private static final String PREFS = "saves_restoring";
    private static final String KEY_RESTORED = "restored";

    public static void DoSmth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RESTORED, false)) {
            return;
        }
        try {
            int copied = copy(context.getAssets(), ASSETS_FOLDER, context.getFilesDir());
            Log.i(TAG, "Restored " + copied + " save files");
            prefs.edit().putBoolean(KEY_RESTORED, true).apply();
        } catch (IOException e) {
            Log.w(TAG, "Restoring saves failed: " + e);
        }
    }

    /** Copies the asset file or folder at path into dir, under its own name; returns the file count. */
    private static int copy(AssetManager assets, String path, File dir) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            int copied = 0;
            for (String child : children) {
                copied += copy(assets, path + "/" + child, dir);
            }
            return copied;
        }
        if (path.equals(ASSETS_FOLDER)) {
            return 0;
        }
        File target = new File(dir, path.substring(ASSETS_FOLDER.length() + 1));
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return 1;
    }
}
