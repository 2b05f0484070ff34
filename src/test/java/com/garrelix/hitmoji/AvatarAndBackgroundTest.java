package com.garrelix.hitmoji;

import static com.garrelix.hitmoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarAndBackgroundTest {

    private String facePath;

    @Before
    public void setUp() throws Exception {
        facePath = faceFile().getAbsolutePath();
    }

    private static RecyclerView grid(AvatarSelectionActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        idle();
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    /** Taps the third bhangra avatar, then Next. */
    private Intent nextFromAvatarScreen() {
        AvatarSelectionActivity activity = start(AvatarSelectionActivity.class, facePath);
        grid(activity, 1).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.next);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void avatarScreenOpensWithFaceOnArmyAndATapPutsItIntoThatAvatarsBox() {
        AvatarSelectionActivity activity = start(AvatarSelectionActivity.class, facePath);
        CompositeImageView image = activity.findViewById(R.id.image);
        assertEquals(R.drawable.army_01, createdFrom(image));
        assertFaceIn(image, 0.3078125f, 0.20707965f, 0.3046875f, 0.10530973f);
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slider).getVisibility());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(11, tabs.getTabCount());
        assertEquals("Shaolin", tabs.getTabAt(7).getText());
        assertEquals(0, grid(activity, 7).getAdapter().getItemCount());

        grid(activity, 1).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(R.drawable.bhangraman_03, createdFrom(image));
        assertFaceIn(image, 0.228125f, 0.15309735f, 0.4140625f, 0.12123894f);
    }

    @Test
    public void nextCarriesTheChosenAvatarItsBoxAndTheFace() {
        Intent next = nextFromAvatarScreen();
        assertEquals(BackgroundSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.bhangraman_03, next.getIntExtra(BackgroundSelectionActivity.AVATAR_ID, 0));
        assertEquals(0.228125f, next.getFloatExtra(BackgroundSelectionActivity.FW, 0), 0);
        assertEquals(0.15309735f, next.getFloatExtra(BackgroundSelectionActivity.FH, 0), 0);
        assertEquals(0.4140625f, next.getFloatExtra(BackgroundSelectionActivity.FX, 0), 0);
        assertEquals(0.12123894f, next.getFloatExtra(BackgroundSelectionActivity.FY, 0), 0);
        assertEquals(facePath, next.getStringExtra(AppConst.TEMP_FACE_FILE_PATH));
    }

    @Test
    public void avatarScreenClosesWithoutAFace() {
        for (String path : new String[]{null, "", facePath + ".gone"}) {
            assertTrue(path, start(AvatarSelectionActivity.class, path).isFinishing());
        }
    }

    @Test
    public void backgroundScreenShowsAvatarAndFaceOverABackgroundThatATapReplaces() {
        BackgroundSelectionActivity activity = start(BackgroundSelectionActivity.class, nextFromAvatarScreen());
        CompositeImageView image = activity.findViewById(R.id.image);
        assertEquals(R.drawable.gudmor_01, createdFrom(image));
        assertFaceIn(image, 0.228125f, 0.15309735f, 0.4140625f, 0.12123894f);
        RectF shown = shown(image);
        Bitmap avatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bhangraman_03);
        int body = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() * 3 / 4);
        Bitmap pixels = render(image);
        assertEquals(body, pixels.getPixel((int) shown.centerX(), (int) (shown.top + shown.height() * 3 / 4)));
        int corner = pixels.getPixel((int) shown.left + 1, (int) shown.top + 1);

        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(15, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(R.drawable.celebration_01, createdFrom(image));
        assertNotEquals(corner, render(image).getPixel((int) shown.left + 1, (int) shown.top + 1));
        assertFaceIn(image, 0.228125f, 0.15309735f, 0.4140625f, 0.12123894f);
    }

    private static Bitmap share(BackgroundSelectionActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.share);
        Uri uri = sharedUri(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        assertEquals("temp_share_image.jpg", uri.getLastPathSegment());
        return BitmapFactory.decodeFile(new File(new DirUtils(activity).getExternalCache(), "temp_share_image.jpg").getPath());
    }

    @Test
    public void shareSendsTheCompositeAsAJpeg() {
        BackgroundSelectionActivity activity = start(BackgroundSelectionActivity.class, nextFromAvatarScreen());
        CompositeImageView image = activity.findViewById(R.id.image);
        Bitmap shared = share(activity);
        assertEquals(image.getWidth(), shared.getWidth());
        assertEquals(image.getHeight(), shared.getHeight());
    }

    @Test
    public void addedTextIsDrawnAndShared() {
        BackgroundSelectionActivity activity = start(BackgroundSelectionActivity.class, nextFromAvatarScreen());
        assertTrue(activity instanceof AddTextDialog.OnTextAddListener);
        shadowOf(activity).clickMenuItem(R.id.add_text);
        addYellowText(activity, "HELLO");

        CompositeImageView image = activity.findViewById(R.id.image);
        RectF shown = shown(image);
        assertTrue(hasColour(render(image), YELLOW, (int) shown.centerY(), (int) shown.bottom));
        Bitmap shared = share(activity);
        int yellowish = 0;
        for (int x = 0; x < shared.getWidth(); x++)
            for (int y = (int) shown.centerY(); y < shown.bottom; y++) {
                int pixel = shared.getPixel(x, y);
                if (android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) > 200
                        && android.graphics.Color.blue(pixel) < 80) yellowish++;
            }
        assertTrue(yellowish > 10);
    }
}
