package com.garrelix.hitmoji;

import android.content.Context;

import java.io.File;

/**
 * The folders the app writes to.
 */
public class DirUtils {

    private final Context context;

    public DirUtils(Context context) {
        this.context = context;
    }

    /**
     * The app's cache on external storage, where images to share are written. The FileProvider's
     * paths (res/xml/file_paths.xml) cover it.
     */
    public File getExternalCache() {
        return context.getExternalCacheDir();
    }
}
