package com.garrelix.hitmoji;

import static com.garrelix.hitmoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullSelectionActivityTest {

    private String facePath;

    @Before
    public void setUp() throws Exception {
        facePath = faceFile().getAbsolutePath();
    }

    private static FullSelectionActivity.PagerAdapter pages(FullSelectionActivity activity) {
        return (FullSelectionActivity.PagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    private static RecyclerView grid(FullSelectionActivity activity, int tab) {
        return (RecyclerView) pages(activity).getActivePage(tab).getView();
    }

    @Test
    public void opensWithFaceOnFirstStickerAndATapPutsItIntoThatStickersBox() {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        CompositeImageView image = activity.findViewById(R.id.image);
        assertEquals(R.drawable.congratulationwoman, createdFrom(image));
        assertFaceIn(image, 0.234375f, 0.15669014f, 0.4078125f, 0.46919015f);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(14, tabs.getTabCount());
        assertEquals("Wishes", tabs.getTabAt(0).getText());
        assertEquals("Love", tabs.getTabAt(13).getText());
        RecyclerView grid = grid(activity, 0);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(R.drawable.goodluckman, createdFrom(image));
        assertFaceIn(image, 0.290625f, 0.19366197f, 0.3515625f, 0.24559858f);
    }

    @Test
    public void sliderScalesTheFaceAroundItsCentre() {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        CompositeImageView image = activity.findViewById(R.id.image);
        float fw = 0.234375f, fh = 0.15669014f, fx = 0.4078125f, fy = 0.46919015f;

        ((SeekBar) activity.findViewById(R.id.slider)).setProgress(125);   // 150 %
        assertFaceIn(image, fw * 1.5f, fh * 1.5f, fx - fw * 0.25f, fy - fh * 0.25f);

        ((SeekBar) activity.findViewById(R.id.slider)).setProgress(25);    // 50 %
        assertFaceIn(image, fw * 0.5f, fh * 0.5f, fx + fw * 0.25f, fy + fh * 0.25f);
    }

    @Test
    public void tabsOneToTenApplyTheirFirstStickerAndOfferText() {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        ViewPager pager = activity.findViewById(R.id.pager);
        CompositeImageView image = activity.findViewById(R.id.image);
        View addText = activity.findViewById(R.id.add_text);
        int[] first = {R.drawable.christmas_01, R.drawable.happynewyear_01, R.drawable.happyvalentineday_01,
                R.drawable.halloween_01, R.drawable.independenceday_01, R.drawable.holi_01,
                R.drawable.beerfestival_01, R.drawable.brazilcarnival_01, R.drawable.spainbullrun_01,
                R.drawable.chinesenewyear_01};
        for (int tab = 1; tab <= 10; tab++) {
            pager.setCurrentItem(tab);
            idle();
            assertEquals(View.VISIBLE, addText.getVisibility());
            assertEquals(first[tab - 1], createdFrom(image));
        }
        for (int tab : new int[]{11, 12, 13, 0}) {
            pager.setCurrentItem(tab);
            idle();
            assertEquals(View.GONE, addText.getVisibility());
        }
        pager.setCurrentItem(1);
        idle();
        assertFaceIn(image, 0.20625f, 0.13732395f, 0.328125f, 0.1971831f);
    }

    @Test
    public void addedTextIsDrawnWithItsOutlineAtTheFootOfTheSticker() {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        activity.findViewById(R.id.add_text).performClick();
        addYellowText(activity, "HELLO");

        CompositeImageView image = activity.findViewById(R.id.image);
        RectF shown = shown(image);
        Bitmap pixels = render(image);
        int middle = (int) shown.centerY();
        assertFalse(hasColour(pixels, YELLOW, 0, middle));
        assertTrue(hasColour(pixels, YELLOW, middle, (int) shown.bottom));
        assertTrue(hasColour(pixels, android.graphics.Color.BLACK, middle, (int) shown.bottom));
    }

    @Test
    public void shareSendsTheStickerAsAJpegThroughTheFileProvider() {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        CompositeImageView image = activity.findViewById(R.id.image);
        activity.findViewById(R.id.share).performClick();

        Uri uri = sharedUri(shadowOf(activity).getNextStartedActivity());
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        File file = new File(new DirUtils(activity).getExternalCache(), "temp_share_image.jpg");
        assertEquals(file.getName(), uri.getLastPathSegment());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(Math.round(shown(image).width()), options.outWidth);
        assertEquals(Math.round(shown(image).height()), options.outHeight);
    }

    private static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void bannerLoadsAndAnInterstitialShowsOnceTheIntervalHasRunOut() {
        start(FullSelectionActivity.class, facePath);
        assertEquals(1, count("banner", "onAdLoaded"));
        assertEquals(1, count("interstitial", "onAdLoaded"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(0, count("interstitial", "onAdOpened"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("interstitial", "onAdOpened"));
        assertEquals(1, count("interstitial", "onAdClosed"));
        assertEquals(2, count("interstitial", "onAdLoaded"));
    }

    @Test
    public void aResumeRestartsTheInterstitialInterval() {
        ActivityController<FullSelectionActivity> controller = launch(FullSelectionActivity.class, facePath);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(0, count("interstitial", "onAdOpened"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("interstitial", "onAdOpened"));
    }

    @Test
    public void ratePromptComesFromTheThirdLaunchAndBackLaterWhenTurnedDown() {
        ActivityController<FullSelectionActivity> controller = launch(FullSelectionActivity.class, facePath);
        controller.stop().start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.stop().start();   // 3rd launch
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        for (int launch = 4; launch < 9; launch++) controller.stop().start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.stop().start();   // 9th: three launches plus twice three
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.garrelix.hitmoji"), store.getData());
        ShadowAlertDialog.reset();
        controller.stop().start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void billingConnectsQueriesAndRefreshesTheLivePages() throws Exception {
        FullSelectionActivity activity = start(FullSelectionActivity.class, facePath);
        Field field = FullSelectionActivity.class.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        BillingManager billing = (BillingManager) field.get(null);
        assertEquals(BillingClient.BillingResponse.OK, billing.getBillingClientResponseCode());

        final boolean[] refreshed = {false};
        grid(activity, 0).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        billing.queryPurchases();
        assertTrue(refreshed[0]);
    }

    @Test
    public void aMissingEmptyOrNonexistentFacePathClosesTheScreen() {
        for (String path : new String[]{null, "", facePath + ".gone"}) {
            assertTrue(path, start(FullSelectionActivity.class, path).isFinishing());
        }
        assertFalse(start(FullSelectionActivity.class, facePath).isFinishing());
    }
}
