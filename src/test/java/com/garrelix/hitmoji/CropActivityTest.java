package com.garrelix.hitmoji;

import static com.garrelix.hitmoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private static final int PHOTO = Color.rgb(255, 128, 0);

    private CropActivity activity;
    private TestImageView crop;

    /** Starts the launcher as Android does and picks an orange photo with a white square in its middle. */
    @Before
    public void launchAndPickAPhoto() throws Exception {
        BitmapHolderActivity.currentBitmap = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(CropActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        for (int x = 140; x < 160; x++)
            for (int y = 90; y < 110; y++) photo.setPixel(x, y, Color.WHITE);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        crop = activity.findViewById(R.id.crop_image);
    }

    @Test
    public void thePickedPhotoIsShownWithTheFaceOutlineOverIt() {
        assertEquals(CropActivity.class.getName(),
                activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        RectF shown = shown(crop);
        assertEquals(crop.getWidth(), shown.width(), 1);
        Bitmap pixels = render(crop);
        assertEquals(PHOTO, pixels.getPixel((int) shown.left + 2, (int) shown.top + 2));
        assertTrue(hasColour(pixels, Color.BLACK, (int) crop.pathRect.top, (int) crop.pathRect.bottom + 1));
    }

    private void drag(float x, float y, float dx, float dy) {
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void aDragFromInsideTheOutlineMovesItAndOneFromOutsideDoesNot() {
        RectF start = new RectF(crop.pathRect);
        drag(start.centerX(), start.centerY(), 10, 5);
        drag(start.centerX() + 10, start.centerY() + 5, 4, 0);
        assertEquals(start.left + 14, crop.pathRect.left, 0.01f);
        assertEquals(start.top + 5, crop.pathRect.top, 0.01f);

        RectF moved = new RectF(crop.pathRect);
        drag(moved.left - 5, moved.centerY(), 20, 20);
        assertEquals(moved, crop.pathRect);

        ((android.widget.SeekBar) activity.findViewById(R.id.scale)).setProgress(30);   // half size
        assertEquals(moved.width() / 2, crop.pathRect.width(), 1);
        assertEquals(moved.centerX(), crop.pathRect.centerX(), 1);
    }

    @Test
    public void aTouchBeforeThePhotoArrivesMovesNothing() {
        BitmapHolderActivity.currentBitmap = null;
        crop = Robolectric.buildActivity(CropActivity.class).setup().get().findViewById(R.id.crop_image);
        drag(10, 10, 20, 20);
        assertNull(crop.pathRect);
    }

    @Test
    public void cropWritesTheFaceAndOpensTheChosenScreenWithItsPath() {
        shadowOf(activity).clickMenuItem(R.id.stickers);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullSelectionActivity.class.getName(), next.getComponent().getClassName());
        Bitmap face = BitmapFactory.decodeFile(next.getStringExtra(AppConst.TEMP_FACE_FILE_PATH));
        assertEquals(Math.round(crop.pathRect.width()), face.getWidth(), 1);
        assertEquals(0, Color.alpha(face.getPixel(0, 0)));                                   // outside the outline
        assertEquals(0, Color.alpha(face.getPixel(face.getWidth() / 2, face.getHeight() / 2)));   // white
        assertEquals(PHOTO, face.getPixel(face.getWidth() / 2, face.getHeight() / 4));

        shadowOf(activity).clickMenuItem(R.id.avatar);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvatarSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra(AppConst.TEMP_FACE_FILE_PATH)).exists());
    }

    @Test
    public void aFaceDraggedPartlyOffThePhotoIsCroppedToWhatIsShown() {
        RectF start = new RectF(crop.pathRect);
        drag(start.centerX(), start.centerY(), -start.left - start.width() / 2, 0);
        shadowOf(activity).clickMenuItem(R.id.stickers);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Bitmap face = BitmapFactory.decodeFile(next.getStringExtra(AppConst.TEMP_FACE_FILE_PATH));
        assertEquals(Math.round(start.width() / 2), face.getWidth(), 1);
        assertEquals(PHOTO, face.getPixel(2, face.getHeight() / 4));
    }
}
