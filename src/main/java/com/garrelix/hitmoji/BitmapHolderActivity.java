/*
 * Declares static fields for a bitmap, its bounds, a crop rectangle and a scale factor, plus two
 * int constants.
 */
package com.garrelix.hitmoji;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v7.app.AppCompatActivity;

public class BitmapHolderActivity extends AppCompatActivity {

    public static final int HAIR = 0, SPECS = 1;

    static float scaleFactor;
    static RectF bitmapBounds, cropBound;
    static Bitmap currentBitmap;
}
