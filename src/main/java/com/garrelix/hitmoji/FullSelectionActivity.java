/*
 * Builds the screen where the user puts a saved face picture onto avatar templates, scales it,
 * adds text and shares the result as a JPEG. onCreate reads the face file path from the launching
 * Intent and shows a default template. Then a ViewPager of fourteen category tabs, each a
 * CategoryItem fragment with a three-column grid from ImageAdapter, lets the user pick another
 * template. Picking a grid item, switching to a seasonal tab or moving the slider recomputes the
 * face rectangle from the base values in fw, fh, fx, fy and the current faceScalePercent, then
 * calls addFace on the shared CompositeImageView. A static BillingManager reports purchases, after
 * which the live pages are rebound so their locked state is recomputed.
 */
package com.garrelix.hitmoji;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import fr.nicolaspomepuy.discreetapprate.AppRate;
import fr.nicolaspomepuy.discreetapprate.RetryPolicy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Hosts the editor and also acts as the listener that AddTextDialog reports entered text to,
 * through onTextAdded.
 */
public class FullSelectionActivity extends AdActivity implements AddTextDialog.OnTextAddListener {

    private ViewPager pager;
    private CompositeImageView image;
    private ImageView preview;

    private FloatingActionButton addText;

    /**
     * Drawable of the template currently shown; it is set together with fw, fh, fx and fy each
     * time a template is applied.
     */
    private int avatarId;
    /**
     * Unscaled face rectangle of the current template: width, height and top-left x and y, all
     * below 1 in the shown values and passed to addFace in the same units. The slider and the page
     * listener always scale from these base values, never from an already scaled rectangle, so
     * repeated slider moves do not compound.
     */
    private float fw, fh, fx, fy;
    /**
     * Face picture given by the launching Intent. onCreate finishes the activity before any
     * template is drawn unless this file exists, so later addFace calls can rely on it.
     */
    private File tempFaceFile;

    /**
     * Set to true each time a posted addFace call has run.
     */
    private boolean faceApplied;
    /**
     * Static so the static ViewHolder can start a purchase flow without an activity reference.
     * onDestroy resets it to null, and every use checks for null first.
     */
    private static BillingManager mBillingManager;
    /**
     * Read by onPurchasesUpdated and by ImageAdapter, where false locks items 4 and up in the
     * happy, angry and love tabs; it starts as true.
     */
    private boolean purchased = true;
    /**
     * Face size as a percentage of the template's base size. The slider sets it to progress plus
     * 25, so progress 0 gives 25 and progress 75 gives 100, the unscaled size.
     */
    private float faceScalePercent = 100;
    /**
     * Kept as a field so the billing callback can reach the fragments that are currently
     * instantiated.
     */
    private PagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set and the ad view handed to AdActivity before super.onCreate runs, so
        // the views found below already exist.
        setContentView(R.layout.avatar_selection_activity);
        setAdView(findViewById(R.id.adView));
        super.onCreate(savedInstanceState);

        addText = findViewById(R.id.add_text);

        SeekBar seekbar = findViewById(R.id.slider);
        // Each progress change redraws the face at the new scale on the current template; the
        // start and stop tracking callbacks do nothing.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // scale the face around its center
                faceScalePercent = progress + 25;
                // k is the scale factor, so faceScalePercent 100 gives k = 1 and leaves the
                // rectangle unchanged.
                float k = faceScalePercent / 100;
                float w = fw*k;
                float h = fh*k;
                // Shifting the origin by half the growth keeps the centre fixed. Example with the
                // default template: fw 0.234375, fx 0.4078125 and k 0.5 give w 0.1171875 and nx
                // 0.46640625; the centre is 0.525 before and after, since 0.4078125 + 0.1171875 =
                // 0.46640625 + 0.05859375.
                float nx = fx - ((k - 1) * fw * 0.5f);
                float ny = fy - ((k - 1) * fh * 0.5f);
                // Uses image and tempFaceFile, both assigned later in onCreate; this only works
                // because the listener cannot fire before onCreate returns.
                image.addFace(tempFaceFile, w, h, nx, ny);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // CompositeImageView that draws the template, the face and any text, and is also the
        // source of the shared bitmap.
        image = findViewById(R.id.image);
        preview = findViewById(R.id.test_preview);
        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The adapter gets the resources so it can turn its string ids into tab titles, and the
        // TabLayout then builds one tab per page.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), getResources());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // The face file arrives as a path string extra. A null or empty path, or a path to a file
        // that does not exist, leaves the local flag true and the activity finishes without
        // setting up anything else.
        String fileName = getIntent().getStringExtra(AppConst.TEMP_FACE_FILE_PATH);
        boolean isFinishing = true;
        if (fileName != null && !fileName.isEmpty()) {
            tempFaceFile = new File(fileName);
            isFinishing = !tempFaceFile.exists();
        }

        if(isFinishing) {
            finish();
        } else {
            // The default template and its rectangle match entry 0 of the wishes arrays in
            // ImageAdapter; if that entry changes, these five values have to change with it.
            avatarId = R.drawable.congratulationwoman;
            fw = 0.234375f;
            fh = 0.15669014f;
            fx = 0.4078125f;
            fy = 0.46919015f;
            image.setImageResource(avatarId);
            // Posting defers addFace to a later turn of the UI thread's message queue, after the
            // view has taken the new drawable and been laid out.
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.addFace(tempFaceFile, fw, fh, fx, fy);
                    faceApplied = true;
                }
            });

            // The billing listener runs on this activity. Purchases are only queried once setup
            // has finished, and the null check covers a callback that arrives after onDestroy has
            // cleared the static field.
            mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    if (mBillingManager != null) {
                        mBillingManager.queryPurchases();
                    }
                }

                @Override
                public void onConsumeFinished(String token, int result) {

                }

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        if (purchased) {
                            break;
                        }
                    }
                    // When purchased is true, every page currently held by the pager adapter is
                    // told to rebind its grid, so onBindViewHolder recomputes which items are
                    // locked. Pages not yet created read the flag when they are bound.
                    if(purchased) {
                        if(pagerAdapter != null) {
                            // The map holds only pages between instantiateItem and destroyItem, so
                            // pages swiped far out of range are not refreshed here.
                            SparseArray<CategoryItem> list = pagerAdapter.getActivePagesMap();
                            for(int i = 0; i < list.size(); i++) {
                                CategoryItem fragment = list.valueAt(i);
                                fragment.refresh();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page listener is added here and removed in onStop, so tab changes only act while the
        // activity is visible.
        pager.addOnPageChangeListener(pageListener);
        // Asks the app-rating library to show its prompt when its own launch count and incremental
        // retry rules allow; the initial launch count is set to 3.
        AppRate.with(this)
                .initialLaunchCount(3)
                .retryPolicy(RetryPolicy.INCREMENTAL)
                .checkAndShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the addOnPageChangeListener in onStart so the listener is not added twice when
        // the activity starts again.
        pager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the old BillingManager and this activity are no longer
        // reachable through the class, and ViewHolder clicks after this start no purchase.
        mBillingManager = null;
    }

    @Override
    public void onInterstitialAdTime() {
        super.onInterstitialAdTime();
        // Runs the base class handling first and then the interstitial check, both from
        // AdActivity.
        showInterstitialAdIfTime();
    }

    /**
     * Selecting a tab with index 1 to 10 puts the first template of that seasonal category on
     * screen at the current slider scale and shows the add-text button. Any other tab, including
     * 0, only hides the button and leaves the current template.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every branch below repeats one pattern: scale the base rectangle by k around its
            // centre, set the drawable, then post addFace and store the unscaled base values. The
            // constants in each branch equal index 0 of the matching category arrays in
            // ImageAdapter, so the two must be changed together.
            if (position == 1) {
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.christmas_01;
                // With faceScalePercent 100, k is 1, so w and h equal the base 0.20625 and
                // 0.13732395, and nx and ny equal 0.328125 and 0.1971831.
                float k = faceScalePercent / 100;
                float w = 0.20625f*k;
                float h = 0.13732395f*k;
                final float nx = 0.328125f - ((k - 1) * 0.20625f * 0.5f);
                final float ny = 0.1971831f - ((k - 1) * 0.13732395f * 0.5f);
                image.setImageResource(drawableId);
                // The base values are written inside the Runnable, so until it runs the slider
                // still scales the previous template's rectangle.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.christmas_01;
                        fw = 0.20625f; fh = 0.13732395f; fx = 0.328125f; fy = 0.1971831f;
                    }
                });
            } else if (position == 2) {
                // Tab 2 shows the first new-year template, matching index 0 of the newyear arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.happynewyear_01;
                float k = faceScalePercent / 100;
                float w = 0.3546875f*k;
                float h = 0.23679577f*k;
                final float nx = 0.221875f - ((k - 1) * 0.3546875f * 0.5f);
                final float ny = 0.49823943f - ((k - 1) * 0.23679577f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.happynewyear_01;
                        fw = 0.3546875f; fh = 0.23679577f; fx = 0.221875f; fy = 0.49823943f;
                    }
                });
            } else if (position == 3) {
                // Tab 3 shows the first valentine template, matching index 0 of the valentine
                // arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.happyvalentineday_01;
                float k = faceScalePercent / 100;
                float w = 0.2203125f*k;
                float h = 0.14700705f*k;
                final float nx = 0.340625f - ((k - 1) * 0.2203125f * 0.5f);
                final float ny = 0.21742958f - ((k - 1) * 0.14700705f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.happyvalentineday_01;
                        fw = 0.2203125f; fh = 0.14700705f; fx = 0.340625f; fy = 0.21742958f;
                    }
                });
            } else if (position == 4) {
                // Tab 4 shows the first halloween template, matching index 0 of the halloween
                // arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.halloween_01;
                float k = faceScalePercent / 100;
                float w = 0.178125f*k;
                float h = 0.11971831f*k;
                final float nx = 0.259375f - ((k - 1) * 0.178125f * 0.5f);
                final float ny = 0.35915494f - ((k - 1) * 0.11971831f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.halloween_01;
                        fw = 0.178125f; fh = 0.11971831f; fx = 0.259375f; fy = 0.35915494f;
                    }
                });
            } else if (position == 5) {
                // Tab 5 shows the first independence-day template, matching index 0 of the
                // independence arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.independenceday_01;
                float k = faceScalePercent / 100;
                float w = 0.1984375f*k;
                float h = 0.13204226f*k;
                final float nx = 0.4171875f - ((k - 1) * 0.1984375f * 0.5f);
                final float ny = 0.40228873f - ((k - 1) * 0.13204226f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.independenceday_01;
                        fw = 0.1984375f; fh = 0.13204226f; fx = 0.4171875f; fy = 0.40228873f;
                    }
                });
            } else if (position == 6) {
                // Tab 6 shows the first holi template, matching index 0 of the holi arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.holi_01;
                float k = faceScalePercent / 100;
                float w = 0.2359375f*k;
                float h = 0.15757042f*k;
                final float nx = 0.6234375f - ((k - 1) * 0.2359375f * 0.5f);
                final float ny = 0.15404929f - ((k - 1) * 0.15757042f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.holi_01;
                        fw = 0.2359375f; fh = 0.15757042f; fx = 0.6234375f; fy = 0.15404929f;
                    }
                });
            } else if (position == 7) {
                // Tab 7 shows the first beer-festival template, matching index 0 of the beerFest
                // arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.beerfestival_01;
                float k = faceScalePercent / 100;
                float w = 0.3515625f*k;
                float h = 0.23415492f*k;
                final float nx = 0.5734375f - ((k - 1) * 0.3515625f * 0.5f);
                final float ny = 0.21654929f - ((k - 1) * 0.23415492f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.beerfestival_01;
                        fw = 0.3515625f; fh = 0.23415492f; fx = 0.5734375f; fy = 0.21654929f;
                    }
                });
            } else if (position == 8) {
                // Tab 8 shows the first carnival template, matching index 0 of the brazilCar
                // arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.brazilcarnival_01;
                float k = faceScalePercent / 100;
                float w = 0.1734375f*k;
                float h = 0.115316905f*k;
                final float nx = 0.396875f - ((k - 1) * 0.1734375f * 0.5f);
                final float ny = 0.2359155f - ((k - 1) * 0.115316905f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.brazilcarnival_01;
                        fw = 0.1734375f; fh = 0.115316905f; fx = 0.396875f; fy = 0.2359155f;
                    }
                });
            } else if (position == 9) {
                // Tab 9 shows the first bull-run template, matching index 0 of the spainBR arrays.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.spainbullrun_01;
                float k = faceScalePercent / 100;
                float w = 0.30625f*k;
                float h = 0.20334508f*k;
                final float nx = 0.1828125f - ((k - 1) * 0.30625f * 0.5f);
                final float ny = 0.19806337f - ((k - 1) * 0.20334508f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.spainbullrun_01;
                        fw = 0.30625f; fh = 0.20334508f; fx = 0.1828125f; fy = 0.19806337f;
                    }
                });
            } else if (position == 10) {
                // Tab 10 uses the largest base width in the file, 0.650; at scale k 1.5 the width
                // becomes 0.975, and nx becomes 0.1625 - 0.1625 = 0.
                addText.setVisibility(View.VISIBLE);
                int drawableId = R.drawable.chinesenewyear_01;
                float k = faceScalePercent / 100;
                float w = 0.650f*k;
                float h = 0.43661973f*k;
                final float nx = 0.1625f - ((k - 1) * 0.650f * 0.5f);
                final float ny = 0.044894367f - ((k - 1) * 0.43661973f * 0.5f);
                image.setImageResource(drawableId);
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.addFace(tempFaceFile, w, h, nx, ny);
                        faceApplied = true;
                        avatarId = R.drawable.chinesenewyear_01;
                        fw = 0.650f; fh = 0.43661973f; fx = 0.1625f; fy = 0.044894367f;
                    }
                });
            } else {
                // Covers tab 0 and tabs 11 to 13: the button is hidden and the image is left as it
                // was.
                addText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Click handler for the add-text and share buttons; other view ids fall through to the default
     * case and do nothing.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            // Uses the platform FragmentManager, not the support one the pager uses, so the
            // "dialog" tag lookup only finds dialogs shown through this same manager.
            case R.id.add_text: {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Any dialog already shown under the tag is removed in the same transaction, so
                // repeated taps leave one dialog. Adding to the back stack lets Back dismiss it by
                // popping the transaction, and show commits the transaction.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                AddTextDialog dialogFragment = new AddTextDialog();
                dialogFragment.show(ft, "dialog");
                break;
            }
            // Captures what the image view draws, crops the centre, writes it as a JPEG into the
            // external cache and offers it through a share chooser.
            case R.id.share: {
                OutputStream os = null;
                try {
                    // The drawing cache has to be on and built before getDrawingCache returns a
                    // bitmap; the finally block turns it off again on every path.
                    image.setDrawingCacheEnabled(true);
                    image.buildDrawingCache(true);
                    // logDetails returns two factors that are applied to the cached bitmap's width
                    // and height to size the crop.
                    float[] ratios = image.logDetails();
                    DirUtils dirUtils = new DirUtils(this);
                    Bitmap bm = image.getDrawingCache();
                    // Adding 0.5 before the int cast rounds the positive product. Example: a 1000
                    // by 800 bitmap with factors 0.8 and 0.5 gives w 800 and h 400.
                    int w = (int) (bm.getWidth() * ratios[0] + 0.5f);
                    int h = (int) (bm.getHeight() * ratios[1] + 0.5f);
                    // Centres the crop: the same example gives x = (1000 - 800) / 2 = 100 and y =
                    // (800 - 400) / 2 = 200, and Bitmap.createBitmap then copies that region.
                    int x = (int) ((bm.getWidth() - w)*0.5f + 0.5f);
                    int y = (int) ((bm.getHeight() - h)*0.5f + 0.5f);
                    bm = Bitmap.createBitmap(bm, x, y, w, h);
                    // A fixed file name means each share overwrites the previous one; the old file
                    // is deleted first, and the result is only logged.
                    File tempImage = new File(dirUtils.getExternalCache(), "temp_share_image.jpg");
                    if (tempImage.exists()) {
                        Log.e("ShareLog", "file exists deleting...");
                        Log.e("ShareLog", "result of deleting : " + tempImage.delete());
                    }
                        // JPEG quality 100 is the highest the compressor accepts. The stream is
                        // only closed in the finally block, whether or not the chooser was
                        // started.
                        os = new BufferedOutputStream(new FileOutputStream(tempImage));
                        Log.e("ShareLog", "result of compressing : " + bm.compress(Bitmap.CompressFormat.JPEG, 100, os));
                    // FileProvider turns the cache file into a content URI. This needs the
                    // authority from file_provider_authority to be declared in the manifest with a
                    // path covering that cache directory, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), tempImage);
                    Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, photoUri);
                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } finally {
                    // Releases the cached bitmap and turns caching off whatever happened above; an
                    // IOException on close is ignored.
                    image.destroyDrawingCache();image.setDrawingCacheEnabled(false);
                    if(os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {}
                    }
                }
                break;
            }
            default: break;
        }
    }

    @Override
    public void onTextAdded(final String text, final int textColor, final int textBorderColor, final float textSize) {
        // The text is applied 600 ms later through the view's queue on the UI thread rather than
        // at once; all four parameters are final so the Runnable can capture them.
        image.postDelayed(new Runnable() {
            @Override
            public void run() {
                image.setText(text, textColor, textBorderColor, textSize);
            }
        }, 600);
    }

    /**
     * One grid cell. onBind stores the template's drawable, base rectangle, category and lock
     * flag, and onClick either starts a purchase or applies the template to the activity.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView image;
        private int drawableId;
        private float fw;
        private float fh;
        private float fx;
        private float fy;
        /**
         * Kept so onClick can tell the wishes and first three seasonal categories, numbers below
         * 4, from the rest.
         */
        private int category;
        /**
         * Set by ImageAdapter only for items 4 and up in categories 11 to 13, and only while
         * purchased is false.
         */
        private boolean locked;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView;
            image.setOnClickListener(this);
        }

        /**
         * Called on every bind, including after a refresh; the view recycling means each field
         * must be overwritten here and none can be left over from the previous item.
         */
        public void onBind(int category, int resource, float fw, float fh, float fx, float fy, boolean locked) {
            this.drawableId = resource;
            this.locked = locked;
            this.fw = fw;
            this.fh = fh;
            this.fx = fx;
            this.fy = fy;
            this.category = category;
            image.setImageResource(resource);
            // Locked items are drawn at alpha 128 out of 255, about half opacity, and unlocked
            // ones fully opaque.
            image.setImageAlpha(locked ? 128 : 255);
        }

        @Override
        public void onClick(View v) {
            // A locked click starts the purchase for the "unlock" product of type "inapp" and
            // leaves the current template alone; nothing happens if the billing manager has been
            // cleared.
            if(locked) {
                if (mBillingManager != null) {
                    mBillingManager.initiatePurchaseFlow("unlock", "inapp");
                }
            } else {
                // This cast needs the item view to be created with the hosting
                // FullSelectionActivity as its context; ImageAdapter builds the ImageView from the
                // fragment's context, which is that activity.
                final FullSelectionActivity activity = (FullSelectionActivity) v.getContext();
                // Same centre-keeping scale as the slider, so a newly picked template starts at
                // the current slider size; at 50 percent a base width of 0.2 becomes 0.1 and x
                // moves right by 0.05.
                float k = activity.faceScalePercent / 100;
                final float w = this.fw*k;
                final float h = this.fh*k;
                final float nx = this.fx - ((k - 1) * this.fw * 0.5f);
                final float ny = this.fy - ((k - 1) * this.fh * 0.5f);
                activity.image.setImageResource(this.drawableId);
                // The activity's base values are written in the Runnable, after addFace, so the
                // slider then scales this template.
                activity.image.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.image.addFace(activity.tempFaceFile, w, h, nx, ny);
                        // For categories below 4 the text layer is given a null string, white
                        // fill, black border and size 0, which runs after the new face is added.
                        if(category < 4) {
                            activity.image.setText(null, Color.WHITE, Color.BLACK, 0);
                        }
                        activity.faceApplied = true;
                        activity.avatarId = drawableId;
                        activity.fw = fw; activity.fh = fh; activity.fx = fx; activity.fy = fy;
                    }
                });
            }
        }
    }

    /**
     * Supplies the templates of one category. Each category keeps five parallel arrays, ids and
     * FW, FH, FX, FY, where index i of every array belongs to the same template; getItemCount uses
     * the id array's length, so every coordinate array must be at least as long or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    static class ImageAdapter extends RecyclerView.Adapter<FullSelectionActivity.ViewHolder> {

        /**
         * Category 0. Entry 0 must stay in step with the default template set in onCreate.
         */
        private int[] wishesIds = {
                R.drawable.congratulationwoman, R.drawable.goodluckman, R.drawable.goodluckwoman,
                R.drawable.goodmorningman_01, R.drawable.goodmorningman_02,
                R.drawable.goodmorningwoman_01, R.drawable.goodmorningwoman_02,
                R.drawable.goodnightman_01, R.drawable.goodnightman_02,
                R.drawable.helloman,
                R.drawable.hellowoman,
                R.drawable.greatman_01,
                R.drawable.happybirthdayman_01,
                R.drawable.happybirthdayman_02,
                R.drawable.seeyousoonman_01,
                R.drawable.thankyouman_01,
                R.drawable.vacationman_01,
                R.drawable.takecarewoman_01,
                R.drawable.hiwoman_01,
                R.drawable.byeman_01,
                R.drawable.byewoman_01,
                R.drawable.manythankswoman_01,
                R.drawable.prayingforyouman_01,
                R.drawable.prayingforyouwoman_01,
                R.drawable.congratulationman,
                R.drawable.goodnightman_03,
                R.drawable.haveagreatdayman_01,
                R.drawable.haveagreatdaywoman_01
        };
        /**
         * Base widths for the wishes templates, in the order of wishesIds; the FH, FX and FY
         * arrays below follow the same order.
         */
        private float[] wishesFW = {
                0.234375f, 0.290625f, 0.3171875f,
                0.290625f, 0.29375f,
                0.2375f, 0.1515625f,
                0.2296875f, 0.271875f,
                0.2546875f,
                0.2140625f,
                0.2453125f,
                0.2F,
                0.3203125F,
                0.4109375F,
                0.2921875F,
                0.2296875F,
                0.2046875F,
                0.2078125F,
                0.2875f,
                0.2140625F,
                0.2125F,
                0.378125F,
                0.25625F,
                0.2296875F,
                0.4109375F,
                0.2125F,
                0.215625F
        };
        private float[] wishesFH = {
                0.15669014f, 0.19366197f, 0.21214789f,
                0.19366197f, 0.19454226f,
                0.15757042f, 0.09947183f,
                0.15140845f, 0.18221831f,
                0.16901408f,
                0.14260563f,
                0.16461268f,
                0.13380282f,
                0.21214789F,
                0.27288732F,
                0.19366197F,
                0.15228873F,
                0.13644366F,
                0.13820423F,
                0.19190142F,
                0.14260563F,
                0.14348592F,
                0.2535211F,
                0.17077465F,
                0.15316902F,
                0.27288732F,
                0.14084508F,
                0.14348592F
        };
        private float[] wishesFX = {
                0.4078125f, 0.3515625f, 0.325f,
                0.35f, 0.3859375f,
                0.3828125f, 0.253125f,
                0.234375f, 0.390625f,
                0.4984375f,
                0.159375f,
                0.5203125f,
                0.359375F,
                0.328125F,
                0.4203125F,
                0.315625F,
                0.63125F,
                0.3921875F,
                0.38125F,
                0.109375F,
                0.3515625F,
                0.3859375F,
                0.315625F,
                0.3578125F,
                0.4046875F,
                0.4203125F,
                0.1046875F,
                0.2671875F
        };
        private float[] wishesFY = {
                0.46919015f, 0.24559858f, 0.19366197f,
                0.24295774f, 0.2940141f,
                0.22975352f, 0.4084507f,
                0.3785211f, 0.409331f,
                0.45070422f,
                0.42165494f,
                0.14172535f,
                0.29225352f,
                0.15140845F,
                0.46742958F,
                0.2112676F,
                0.13732395F,
                0.22711268F,
                0.16637324F,
                0.23327465F,
                0.16901408F,
                0.375F,
                0.4815141F,
                0.42341548F,
                0.40228873F,
                0.46742958F,
                0.26760563F,
                0.16989437F
        };
        /**
         * Category 11; items with index above 3 are locked while purchased is false.
         */
        private int[] happyIds = {
                R.drawable.crywoman_01, R.drawable.getwellsoonwoman_01, R.drawable.yourockman_01,
            R.drawable.cheersman_01, R.drawable.heheheman_01, R.drawable.youaremybestfriendwoman_01,
            R.drawable.gotyouonwoman_01, R.drawable.ilikeyouman_01, R.drawable.ilikeyouwoman_01,
            R.drawable.shoppingwoman_01, R.drawable.missionaccomplishedman_01, R.drawable.missionaccomplishedwoman_01,
            R.drawable.cutewoman_01, R.drawable.donotworryman_01, R.drawable.donotworrywoman_01,
            R.drawable.geniousman_01, R.drawable.geniouswoman_01,
            R.drawable.lolman_01, R.drawable.ohhappydayman_01, R.drawable.whatsyourpointwoman_01,
            R.drawable.yesman_01, R.drawable.yeswoman_01, R.drawable.wakeupman
        };
        private float[] happyFW = {
                0.2125F, 0.1921875F, 0.553125F,
                0.5328125F, 0.209375F, 0.234375F,
                0.2359375F, 0.3859375F, 0.3453125F,
                0.415625F, 0.2328125F, 0.2328125F,
                0.184375F, 0.5328125F, 0.203125F,
                0.38125F, 0.33125F,
                0.278125f, 0.23125f, 0.2140625f,
                0.290625f, 0.2140625f, 0.228125f
        };
        private float[] happyFH = {
                0.13996479f, 0.12852113f, 0.3653169f,
                0.35739437f, 0.1390845f, 0.15757042f,
                0.15669014f, 0.2552817f, 0.22975352f,
                0.27640846f, 0.15492958f, 0.15492958f,
                0.12059859f, 0.35299295f, 0.13644366f,
                0.2552817f, 0.22095071f,
                0.18661971f, 0.15492958f, 0.14260563f,
                0.19366197f, 0.14260563f, 0.15052816f
        };
        private float[] happyFX = {
                0.3765625F, 0.371875F, 0.1078125F,
                0.39375F, 0.3390625F, 0.3640625F,
                0.3984375F, 0.2890625F, 0.30625F,
                0.309375F, 0.3109375F, 0.371875F,
                0.2609375F, 0.271875F, 0.3609375F,
                0.3078125F, 0.3515625F,
                0.340625F, 0.409375f, 0.4f,
                0.3515625f, 0.3515625f, 0.5984375f
        };
        private float[] happyFY = {
                0.21830986f, 0.31426057f, 0.2359155f,
                0.28609154f, 0.19102113f, 0.35123238f,
                0.30809858f, 0.21038732f, 0.20422535f,
                0.18926056f, 0.22711268f, 0.18573944f,
                0.14084508f, 0.12852113f, 0.2975352f,
                0.33978873f, 0.32658452f,
                0.5765845f, 0.25440142f, 0.22799295f,
                0.24559858f, 0.16901408f, 0.3996479f
        };

        /**
         * Category 12; same locking rule as the happy arrays.
         */
        private int[] angryIds = {
                R.drawable.excusemewoman_01, R.drawable.homesickman_01, R.drawable.hungryman_01,
                R.drawable.iamsorryman_01, R.drawable.iwantuman_01, R.drawable.nocommentsman_01,
                R.drawable.okaywoman_01, R.drawable.pleaseman_01, R.drawable.shutupman_01,
                R.drawable.sorryman_01, R.drawable.questionmarkman_01, R.drawable.questionmarkwoman_01,
                R.drawable.canwetalkwoman_01, R.drawable.excusememan_01, R.drawable.areyouokman_01,
                R.drawable.areyouokwoman_01, R.drawable.hmmmmmmman_01,
                R.drawable.hmmmmmmwoman_01, R.drawable.hungrywoman_01, R.drawable.iamwaitingman_01,
                R.drawable.icannotwoman_01,R.drawable.noman_01,R.drawable.ohnowoman_01,R.drawable.sorrywoman_01,R.drawable.youarethewrostwoman_01,
                R.drawable.nocommentswoman_01, R.drawable.ohnoman_01, R.drawable.pleasewoman_01
        };
        private float[] angryFW = {
                0.1796875f, 0.4859375f, 0.3296875f,
                0.409375f, 0.55f, 0.4078125f,
                0.2765625f, 0.3734375f, 0.571875f,
                0.409375f, 0.25f, 0.225f,
                0.1734375f, 0.225f, 0.403125f,
                0.3328125f, 0.428125f,
                0.3609375f, 0.2984375f, 0.2578125f,
                0.2078125f, 0.153125f, 0.3921875f, 0.3515625f, 0.3421875f,
                0.3359375f, 0.4078125f, 0.228125f
        };
        private float[] angryFH = {
                0.12059859f, 0.3274648f, 0.22095071f,
                0.2746479f, 0.36883804f, 0.27288732f,
                0.18485916f, 0.25f, 0.37940142f,
                0.2746479f, 0.16637324f, 0.15052816f,
                0.115316905f, 0.14964789f, 0.27112675f,
                0.22271127f, 0.28609154f,
                0.23943663f, 0.19806337f, 0.17253521f,
                0.13996479f, 0.10211267f, 0.25880283f, 0.23327465f, 0.22799295f,
                0.22447184f, 0.27376762f, 0.15140845f
        };
        private float[] angryFX = {
                0.3421875F, 0.2921875F, 0.3203125F,
                0.2765625F, 0.15625F, 0.2953125F,
                0.146875F, 0.2890625F, 0.253125F,
                0.2765625F, 0.3515625f, 0.3734375f,
                0.1953125F, 0.2140625F, 0.5390625F,
                0.03125F, 0.2328125F,
                0.2921875F, 0.2453125f, 0.38125f,
                0.3859375f, 0.4140625f, 0.490625f, 0.3109375f, 0.03125f,
                0.3515625f, 0.0453125f, 0.3609375f
        };
        private float[] angryFY = {
                0.15228873f, 0.33010563f, 0.27288732f,
                0.284331f, 0.16989437f, 0.3221831f,
                0.14788732f, 0.47359154f, 0.09419014f,
                0.284331f, 0.20246479f, 0.2015845f,
                0.26144367f, 0.16813381f, 0.33010563f,
                0.2552817F, 0.2552817F,
                0.08890845f, 0.27200705f, 0.284331f,
                0.12764084f, 0.37676057f, 0.1875f, 0.35475352f, 0.29225352f,
                0.3221831f, 0.24559858f, 0.2359155f
        };

        /**
         * Category 13; same locking rule as the happy arrays.
         */
        private int[] loveIds = {
        R.drawable.loveman_01, R.drawable.hihoneyman_01, R.drawable.loveutooman_01,
                R.drawable.meueverwoman_01, R.drawable.missusomuchwoman_01,
                R.drawable.muahwoman_01,
                R.drawable.iloveuwoman, R.drawable.loveu2themoonman_01,
                R.drawable.loveyoulotswoman_01,
                R.drawable.crushinwoman_01,
                R.drawable.doulikemewoman_01,
                R.drawable.forgivememan_01,
                R.drawable.forgivemewoman_01,
                R.drawable.gameoverman_01,
                R.drawable.gameoveworman_01,
                R.drawable.hihoneywoman_01,
                R.drawable.iloveuman_01,
                R.drawable.iloveuthismuchwoman_01,
                R.drawable.iloveuwoman_02,
                R.drawable.iloveuwoman_03,
                R.drawable.loveutoowoman_01,
                R.drawable.youarethebestwoman_01
    };
        private float[] loveFW = {
                0.45f, 0.403125F, 0.403125F,
                0.28125f, 0.134375f, 0.3359375F,
                0.2203125F, 0.1890625f, 0.2921875f,
                0.3390625F, 0.3625f, 0.2453125f,
                0.3515625f, 0.3296875f, 0.24375f,
                0.228125F, 0.19375f,
                0.234375f, 0.246875f, 0.190625f,
                0.3609375f, 0.340625f
        };
        private float[] loveFH = {
                0.29665494f, 0.2693662f, 0.2684859f,
                0.1875f, 0.089788735f, 0.22359155f,
                0.14700705f, 0.12588029f, 0.19542253f,
                0.22535211F, 0.24383803f, 0.16461268f,
                0.23327465f, 0.22095071f, 0.16285211f,
                0.15052816f, 0.12940142f,
                0.15757042f, 0.1637324f, 0.12588029f,
                0.2403169f, 0.22887324f
        };
        private float[] loveFX = {
                0.2296875F, 0.2484375f, 0.2984375f,
                0.69375f, 0.4359375F, 0.353125F,
                0.340625F, 0.50625F, 0.128125F,
                0.346875F, 0.04375f, 0.3328125f,
                0.3109375f, 0.3203125f, 0.403125f,
                0.2640625f, 0.40625f,
                0.3640625f, 0.4109375f, 0.378125f,
                0.3640625f, 0.6171875f
        };
        private float[] loveFY = {
                0.21038732f, 0.2535211f, 0.32922536f,
                0.36091548f, 0.44366196f, 0.32658452f,
                0.21742958f, 0.6619718f, 0.41637325f,
                0.19014084F, 0.3371479f, 0.25616196f,
                0.35475352f, 0.27288732f, 0.19014084f,
                0.36267605f, 0.17253521f,
                0.35123238f, 0.20422535f, 0.29049295f,
                0.36883804f, 0.3503521f
            };
        /**
         * Seasonal categories 1 to 10 each hold five templates. The index 0 values of each set are
         * repeated in onPageSelected.
         */
        private int[] christmasId = {
                R.drawable.christmas_01, R.drawable.christmas_02, R.drawable.christmas_03,
                R.drawable.christmas_04, R.drawable.christmas_05
        };
        private float[] christmasFW = {
                0.20625f, 0.325f, 0.18125f,
                0.234375f, 0.2375f
        };
        private float[] christmasFH = {
                0.13732395f, 0.21742958f, 0.12059859f,
                0.15845071f, 0.15845071f
        };
        private float[] christmasFX = {
                0.328125f, 0.36875f, 0.3546875f,
                0.3421875f, 0.3828125f
        };
        private float[] christmasFY = {
                0.1971831f, 0.30545774f, 0.22183098f,
                0.37323943f, 0.09066901f
        };
        private int[] newyearId = {
                R.drawable.happynewyear_01, R.drawable.happynewyear_02, R.drawable.happynewyear_03,
                R.drawable.happynewyear_04, R.drawable.happynewyear_06
        };
        private float[] newyearFW = {
                0.3546875F, 0.2203125F, 0.28125F,
                0.3546875F, 0.2296875F
        };
        private float[] newyearFH = {
                0.23679577F, 0.14700705F, 0.1875F,
                0.23679577F, 0.1539823F
        };
        private float[] newyearFX = {
                0.221875F, 0.340625F, 0.69375F,
                0.165625F, 0.4046875F
        };
        private float[] newyearFY = {
                0.49823943F, 0.21742958F, 0.36091548F,
                0.2693662F, 0.4044248F
        };
        private int[] valentineId = {
                R.drawable.happyvalentineday_01, R.drawable.happyvalentineday_02, R.drawable.happyvalentineday_03,
                R.drawable.happyvalentineday_04, R.drawable.happyvalentineday_05
        };
        private float[] valentineFW = {
                0.2203125F, 0.2890625F, 0.228125F,
                0.2875F, 0.5015625F
        };
        private float[] valentineFH = {
                0.14700705F, 0.19190142F, 0.15316902F,
                0.19278169F, 0.3318662F
        };
        private float[] valentineFX = {
                0.340625F, 0.378125F, 0.3625F,
                0.3375F, 0.109375F
        };
        private float[] valentineFY = {
                0.21742958F, 0.18309858F, 0.09419014F,
                0.34419015F, 0.35299295F
        };
        private int[] halloweenId = {
                R.drawable.halloween_01, R.drawable.halloween_02, R.drawable.halloween_03,
                R.drawable.halloween_04, R.drawable.halloween_05
        };
        private float[] halloweenFW = {
                0.178125F, 0.215625F, 0.33125F,
                0.234375F, 0.2171875F
        };
        private float[] halloweenFH = {
                0.11971831F, 0.14524648F, 0.22095071F,
                0.15669014F, 0.14348592F
        };
        private float[] halloweenFX = {
                0.259375F, 0.6015625F, 0.3203125F,
                0.3609375F, 0.4203125F
        };
        private float[] halloweenFY = {
                0.35915494F, 0.29841548F, 0.27288732F,
                0.3565141F, 0.29841548F
        };
        private int[] independenceId = {
                R.drawable.independenceday_01, R.drawable.independenceday_02, R.drawable.independenceday_03,
                R.drawable.independenceday_04, R.drawable.independenceday_05
        };
        private float[] independenceFW = {
                0.1984375F, 0.2484375F, 0.2390625F,
                0.246875F, 0.228125F
        };
        private float[] independenceFH = {
                0.13204226F, 0.1637324F, 0.15933098F,
                0.1637324F, 0.15316902F
        };
        private float[] independenceFX = {
                0.4171875F, 0.3703125F, 0.35625F,
                0.4140625F, 0.3625F
        };
        private float[] independenceFY = {
                0.40228873F, 0.14172535F, 0.1637324F,
                0.46830985F, 0.09419014F
        };
        private int[] holiId = {
                R.drawable.holi_01, R.drawable.holi_02, R.drawable.holi_03,
                R.drawable.holi_04, R.drawable.holi_05
        };
        private float[] holiFW = {
                0.2359375F, 0.2390625F, 0.2390625F,
                0.2640625F, 0.2296875F
        };
        private float[] holiFH = {
                0.15757042F, 0.15757042F, 0.15757042F,
                0.17517605F, 0.15228873F
        };
        private float[] holiFX = {
                0.6234375F, 0.5046875F, 0.384375F,
                0.346875F, 0.4015625F
        };
        private float[] holiFY = {
                0.15404929F, 0.09947183F, 0.09066901F,
                0.13644366F, 0.31514084F
        };
        private int[] beerFestId = {
                R.drawable.beerfestival_01, R.drawable.beerfestival_02, R.drawable.beerfestival_03,
                R.drawable.beerfestival_04, R.drawable.beerfestival_05
        };
        private float[] beerFestFW = {
                0.3515625F, 0.2421875F, 0.3484375F,
                0.3359375F, 0.38125F
        };
        private float[] beerFestFH = {
                0.23415492F, 0.15933098F, 0.23415492F,
                0.22359155F, 0.2535211F
        };
        private float[] beerFestFX = {
                0.5734375F, 0.5609375F, 0.31875F,
                0.08125F, 0.290625F
        };
        private float[] beerFestFY = {
                0.21654929F, 0.19982395F, 0.23327465F,
                0.3697183F, 0.33890846F
        };
        private int[] brazilCarId = {
                R.drawable.brazilcarnival_01, R.drawable.brazilcarnival_02, R.drawable.brazilcarnival_03,
                R.drawable.brazilcarnival_04, R.drawable.brazilcarnival_05
        };
        private float[] brazilCarFW = {
                0.1734375F, 0.265625F, 0.2296875F,
                0.2765625F, 0.29375F
        };
        private float[] brazilCarFH = {
                0.115316905F, 0.1778169F, 0.15228873F,
                0.1875F, 0.19542253F
        };
        private float[] brazilCarFX = {
                0.396875F, 0.36875F, 0.3671875F,
                0.3484375F, 0.346875F
        };
        private float[] brazilCarFY = {
                0.2359155F, 0.40228873F, 0.12059859F,
                0.1390845F, 0.2262324F
        };
        private int[] spainBRId = {
                R.drawable.spainbullrun_01, R.drawable.spainbullrun_02, R.drawable.spainbullrun_03,
                R.drawable.spainbullrun_04, R.drawable.spainbullrun_05
        };
        private float[] spainBRFW = {
                0.30625F, 0.234375F, 0.2015625F,
                0.265625F, 0.315625F
        };
        private float[] spainBRFH = {
                0.20334508F, 0.15404929F, 0.1346831F,
                0.1778169F, 0.21038732F
        };
        private float[] spainBRFX = {
                0.1828125F, 0.409375F, 0.35625F,
                0.171875F, 0.34375F
        };
        private float[] spainBRFY = {
                0.19806337F, 0.08802817F, 0.16637324F,
                0.11971831F, 0.2834507F
        };
        private int[] chineseNYId = {
                R.drawable.chinesenewyear_01, R.drawable.chinesenewyear_02, R.drawable.chinesenewyear_03,
                R.drawable.chinesenewyear_04, R.drawable.chinesenewyear_05
        };
        private float[] chineseNYFW = {
                0.650f, 0.321875F, 0.328125F,
                0.33125F, 0.33125F
        };
        private float[] chineseNYFH = {
                0.43661973F, 0.21654929F, 0.21830986F,
                0.22447184F, 0.22447184F
        };
        private float[] chineseNYFX = {
                0.1625F, 0.31875F, 0.309375F,
                0.3359375F, 0.3578125F
        };
        private float[] chineseNYFY = {
                0.044894367F, 0.18661971F, 0.13644366F,
                0.28169015F, 0.30193663F
        };


        /**
         * Used to create the item views and, for categories 11 to 13, cast to
         * FullSelectionActivity to read purchased.
         */
        private Context context;
        /**
         * Tab index from the PagerAdapter, 0 to 13; any other value binds nothing and reports zero
         * items.
         */
        private int category;
        /**
         * One LayoutParams instance shared by every item view this adapter creates, so changing it
         * would resize them all.
         */
        private RecyclerView.LayoutParams imgParams;

        /**
         * Converts the cell size of 128 by 227 dp to pixels with rounding; on a display with
         * density 2.0 this gives 256 by 454 px.
         */
        ImageAdapter(Context context, int category){
            super();
            this.context = context;
            this.category = category;
            int size = (int)(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 128, context.getResources().getDisplayMetrics()
            ) + 0.5f);
            int height = (int)(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 227, context.getResources().getDisplayMetrics()
            ) + 0.5f);
            imgParams = new RecyclerView.LayoutParams(size, height);
        }

        @Override
        public FullSelectionActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView; ViewHolder casts its item view back to ImageView, so
            // the view type must stay an ImageView.
            ImageView image = new ImageView(context);
            image.setLayoutParams(imgParams);
            return new FullSelectionActivity.ViewHolder(image);
        }

        @Override
        public void onBindViewHolder(FullSelectionActivity.ViewHolder holder, int position) {
            // Category numbers follow the tab order of PagerAdapter.categories: 0 wishes, 1 to 10
            // the seasonal sets, 11 happy, 12 angry, 13 love. Categories 0 to 10 are never locked.
            switch (category) {
                case 0: holder.onBind(category, wishesIds[position], wishesFW[position], wishesFH[position],
                        wishesFX[position], wishesFY[position], false); break;
                case 1: holder.onBind(category, christmasId[position], christmasFW[position], christmasFH[position],
                        christmasFX[position], christmasFY[position], false); break;
                case 2: holder.onBind(category, newyearId[position], newyearFW[position], newyearFH[position],
                        newyearFX[position], newyearFY[position], false); break;
                case 3: holder.onBind(category, valentineId[position], valentineFW[position], valentineFH[position],
                        valentineFX[position], valentineFY[position], false); break;
                case 4: holder.onBind(category, halloweenId[position], halloweenFW[position], halloweenFH[position],
                        halloweenFX[position], halloweenFY[position], false); break;
                case 5: holder.onBind(category, independenceId[position], independenceFW[position], independenceFH[position],
                        independenceFX[position], independenceFY[position], false); break;
                case 6: holder.onBind(category, holiId[position], holiFW[position], holiFH[position],
                        holiFX[position], holiFY[position], false); break;
                case 7: holder.onBind(category, beerFestId[position], beerFestFW[position], beerFestFH[position],
                        beerFestFX[position], beerFestFY[position], false); break;
                case 8: holder.onBind(category, brazilCarId[position], brazilCarFW[position], brazilCarFH[position],
                        brazilCarFX[position], brazilCarFY[position], false); break;
                case 9: holder.onBind(category, spainBRId[position], spainBRFW[position], spainBRFH[position],
                        spainBRFX[position], spainBRFY[position], false); break;
                case 10: holder.onBind(category, chineseNYId[position], chineseNYFW[position], chineseNYFH[position],
                        chineseNYFX[position], chineseNYFY[position], false); break;
                // Items at positions 0 to 3 are always free; from position 4 on they are locked
                // when purchased is false. The cast requires the adapter's context to be the
                // activity.
                case 11: holder.onBind(category, happyIds[position], happyFW[position], happyFH[position],
                        happyFX[position], happyFY[position],
                        (!((FullSelectionActivity) context).purchased && (position > 3))); break;
                case 12: holder.onBind(category, angryIds[position], angryFW[position], angryFH[position],
                        angryFX[position], angryFY[position],
                        (!((FullSelectionActivity) context).purchased && (position > 3))); break;
                case 13: holder.onBind(category, loveIds[position], loveFW[position], loveFH[position],
                        loveFX[position], loveFY[position],
                    (!((FullSelectionActivity) context).purchased && (position > 3))); break;
            }
        }

        /**
         * Returns the length of the category's id array, which also fixes how many coordinate
         * entries onBindViewHolder reads.
         */
        @Override
        public int getItemCount() {
            switch (category) {
                case 0: return wishesIds.length;
                case 1: return christmasId.length;
                case 2: return newyearId.length;
                case 3: return valentineId.length;
                case 4: return halloweenId.length;
                case 5: return independenceId.length;
                case 6: return holiId.length;
                case 7: return beerFestId.length;
                case 8: return brazilCarId.length;
                case 9: return spainBRId.length;
                case 10: return chineseNYId.length;
                case 11: return happyIds.length;
                case 12: return angryIds.length;
                case 13: return loveIds.length;
            }
            // Reached for any category outside 0 to 13, giving an empty grid.
            return 0;
        }
    }

    /**
     * One tab page: it holds its category number and shows a three-column RecyclerView grid of
     * that category's templates. It is public and static so the framework can recreate it with the
     * no-argument constructor.
     */
    public static class CategoryItem extends android.support.v4.app.Fragment {

        private RecyclerView recycler;
        private ImageAdapter adapter;
        private int category;

        /**
         * The category travels in the arguments Bundle under "cat" and not in a field, so it
         * survives the fragment being recreated from saved state.
         */
        static CategoryItem newInstance(int category) {
            CategoryItem f = new CategoryItem();

            Bundle args = new Bundle();
            args.putInt("cat", category);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the category before onViewCreated builds the adapter; a fragment created
            // without newInstance would have no arguments here.
            category = getArguments().getInt("cat");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout's root view must itself be a RecyclerView, because onViewCreated casts
            // the returned view directly.
            return inflater.inflate(R.layout.category_item_layout, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The adapter is made here, so refresh before the view exists does nothing, and the
            // null check in refresh covers that case.
            recycler = (RecyclerView) view;
            Context context = getContext();
            // Three columns per row of fixed-size cells.
            recycler.setLayoutManager(new GridLayoutManager(context, 3));
            adapter = new ImageAdapter(context, category);
            recycler.setAdapter(adapter);
        }

        /**
         * Rebinds every visible cell, which re-reads purchased and updates the lock flags and
         * alpha.
         */
        public void refresh() {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates one CategoryItem per tab and tracks which ones are currently instantiated, so the
     * activity can refresh them after a purchase update.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * String resources for the fourteen tab titles; their order defines the category numbers
         * ImageAdapter and onPageSelected switch on, and the array length is the page count.
         */
        private int[] categories = new int[] {
                R.string.wishes, R.string.christmas, R.string.new_year,
                R.string.valentine, R.string.halloween, R.string.independence_day,
                R.string.holi, R.string.beer_fest, R.string.brazil_carnival,
                R.string.spain_br, R.string.chinese_ny, R.string.happy,
                R.string.angry, R.string.love
        };
        private Resources resource;

        /**
         * Keyed by page position. An entry is added in instantiateItem and removed in destroyItem,
         * so it only holds pages the pager currently keeps.
         */
        private SparseArray<CategoryItem> activePageMap = new SparseArray<>();

        public PagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            resource = resources;
        }

        /**
         * Returns null for a position that is not currently instantiated.
         */
        public CategoryItem getActivePage(int position) {
            return activePageMap.get(position);
        }

        public SparseArray<CategoryItem> getActivePagesMap() {
            return activePageMap;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The position becomes the category number, so tab i shows ImageAdapter category i.
            return CategoryItem.newInstance(position);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the title string id for the tab at this position.
            return resource.getString(categories[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a restored fragment instead of calling getItem, so the
            // page is recorded here, where both paths pass.
            CategoryItem page = (CategoryItem) super.instantiateItem(container, position);
            activePageMap.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the page once the superclass has removed it, so the billing refresh never
            // touches a destroyed fragment.
            activePageMap.remove(position);
        }
    }

}
