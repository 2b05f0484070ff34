/*
 * Helpers for the screen tests: a solid FACE-coloured image written to the app cache, starting an
 * activity with that image's path as an extra, and reading back what views draw. Every start goes
 * through launch, which clears FileProvider's cached roots, builds the activity and drains the
 * main looper. Tests can then check pixels on a settled screen. shown maps a drawable's bounds
 * into view coordinates, and assertFaceIn samples rendered pixels at fractions of that rectangle.
 */
package com.garrelix.hitmoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * What the screen tests share: a face file, starting a screen, and reading what it draws.
 */
final class Screens {

    /** The test face's colour; no placeholder art has it. */
    static final int FACE = Color.rgb(255, 0, 255);
    static final int YELLOW = Color.YELLOW;

    private Screens() {}

    /**
     * Overwrites any earlier test_face.png, so each call gives a fresh 40 by 40 image in the
     * current cache folder.
     */
    static File faceFile() throws IOException {
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(FACE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test_face.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    static <T extends Activity> T start(Class<T> screen, String facePath) {
        return launch(screen, facePath).get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, String facePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // With a null path the screen starts without the face extra.
        if (facePath != null) intent.putExtra(AppConst.TEMP_FACE_FILE_PATH, facePath);
        return launch(screen, intent);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // Each test has its own cache folders, but FileProvider keeps the roots it first saw.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as the field being absent, fails the calling test.
            throw new AssertionError(e);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Fills the shown AddTextDialog with the text in yellow, presses OK and waits for the text to be drawn. */
    static void addYellowText(Activity activity, String text) {
        // Runs pending work first, so a dialog shown from a posted task is attached before it is
        // looked up by the "dialog" tag.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        ((Spinner) dialog.findViewById(R.id.text_color)).setSelection(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper's clock by 600 ms, so delayed work also runs, not only work
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap render(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where the view shows its drawable. */
    static RectF shown(ImageView view) {
        RectF shown = new RectF(view.getDrawable().getBounds());
        // Bounds are in drawable coordinates. For example, 0,0,40,40 scaled by 2 and moved by 10
        // becomes 10,10,90,90 in the view.
        view.getImageMatrix().mapRect(shown);
        return shown;
    }

    static int createdFrom(ImageView view) {
        // The shadow reports which resource the drawable was loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The face fills its box, given as fractions of the shown drawable, and stops at the box's
     * right edge.
     */
    static void assertFaceIn(ImageView view, float fw, float fh, float fx, float fy) {
        RectF shown = shown(view);
        Bitmap pixels = render(view);
        for (float at : new float[]{0.2f, 0.5f, 0.8f}) {
            // With left 10, width 80, fx 0.25 and fw 0.5, the sample at 0.2 lands at x = 10 + 80 ×
            // 0.35 = 38.
            int x = (int) (shown.left + shown.width() * (fx + fw * at));
            int y = (int) (shown.top + shown.height() * (fy + fh * at));
            assertEquals("face at " + x + "," + y, FACE, pixels.getPixel(x, y));
        }
        // Two pixels past the box's right edge, at its vertical middle. In the example above that
        // is x = 72, which must not be FACE.
        int right = (int) (shown.left + shown.width() * (fx + fw)) + 2;
        assertNotEquals(FACE, pixels.getPixel(right, (int) (shown.top + shown.height() * (fy + fh / 2))));
    }

    static boolean hasColour(Bitmap pixels, int colour, int top, int bottom) {
        // Scans rows from top up to but not including bottom, across the full width, and needs an
        // exact colour match; an empty range gives false.
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < pixels.getWidth(); x++)
                if (pixels.getPixel(x, y) == colour) return true;
        return false;
    }

    /** The shared file that a share chooser carries. */
    static Uri sharedUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Returns null when the send intent carries no stream extra.
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
