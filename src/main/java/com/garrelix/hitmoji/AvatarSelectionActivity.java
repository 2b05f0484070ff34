/*
 * Lets the user pick an avatar body for a face image whose file path arrives as an intent extra,
 * then hands the choice on to BackgroundSelectionActivity. onCreate closes the screen when the
 * path is missing, empty or points to no file; otherwise it shows the first army avatar and
 * composites the face onto it. A pager holds one tab per category, each a fragment with a
 * three-column grid of thumbnails. Tapping one swaps the avatar in the activity's preview and
 * records its id and face rectangle in the activity's fields. The Next menu item sends those
 * fields and the face path onward.
 */
package com.garrelix.hitmoji;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class AvatarSelectionActivity extends AppCompatActivity {

    /**
     * Preview of the chosen avatar with the face drawn on it; ViewHolder reaches it through the
     * activity to swap avatars.
     */
    private CompositeImageView image;
    /**
     * Set once a face has been composited onto the preview, both in onCreate and after each
     * thumbnail tap.
     */
    private boolean faceApplied;

    // Face properties
    private int avatarId;
    private float fw, fh, fx, fy;   // fractions of the avatar's width and height
    /**
     * The face image; set once in onCreate and reused for every avatar, so only the avatar id and
     * face rectangle change between taps.
     */
    private File tempFaceFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_selection_activity);
        // The layout is the sticker screen's: its share button and face-size slider are not used here.
        findViewById(R.id.share).setVisibility(View.GONE);
        findViewById(R.id.slider).setVisibility(View.GONE);
        image = findViewById(R.id.image);
        ViewPager viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The pager adapter supplies one fragment per category, and setupWithViewPager builds the
        // tabs from its page titles.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), getResources()));
        tabLayout.setupWithViewPager(viewPager);

        Intent intent = getIntent();
        boolean finish = false;
        // The face is passed by file path, so the extra must name an existing file for this screen
        // to stay open.
        String tempFacePath = intent.getStringExtra(AppConst.TEMP_FACE_FILE_PATH);
        // A null or empty extra, or a path with no file behind it, sets finish, and the screen
        // closes without loading an avatar.
        if (tempFacePath == null || tempFacePath.isEmpty())
            finish = true;
        else {
            tempFaceFile = new File(tempFacePath);
            if (!tempFaceFile.exists())
                finish = true;
        }
        if (finish)
            finish();
        else {
            // These values repeat the first army entry in ImageAdapter, so pressing Next before
            // any tap still sends an avatar with its matching face rectangle.
            avatarId = R.drawable.army_01;
            fw = 0.3078125f;
            fh = 0.20707965f;
            fx = 0.3046875f;
            fy = 0.10530973f;
            image.setImageResource(avatarId);
            // Compositing is posted to the view's message queue, so it runs after onCreate returns
            // rather than during it.
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.addFace(tempFaceFile, fw, fh, fx, fy);
                    faceApplied = true;
                    image.buildDrawingCache(false);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.next:
                // Sends the current selection: the avatar drawable id, the face rectangle as four
                // fractions of the avatar size, and the face file's absolute path.
                Intent intent = new Intent(this, BackgroundSelectionActivity.class);
                intent.putExtra(BackgroundSelectionActivity.FW, fw);
                intent.putExtra(BackgroundSelectionActivity.FH, fh);
                intent.putExtra(BackgroundSelectionActivity.FX, fx);
                intent.putExtra(BackgroundSelectionActivity.FY, fy);
                intent.putExtra(BackgroundSelectionActivity.AVATAR_ID, avatarId);
                intent.putExtra(AppConst.TEMP_FACE_FILE_PATH, tempFaceFile.getAbsolutePath());
                startActivity(intent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Grid adapter for one category. Each category has parallel arrays: index i of its Ids, FW,
     * FH, FX and FY arrays describes one avatar drawable and the face rectangle on it, as
     * fractions of the drawable's width and height. The five arrays of a category must stay the
     * same length, since getItemCount counts only the Ids array while onBindViewHolder indexes all
     * five with the same position.
     */
    static class ImageAdapter extends RecyclerView.Adapter<ViewHolder> {

        private int[] armyIds = {
                R.drawable.army_01
        };
        private float[] armyFW = {
                0.3078125f
        };
        private float[] armyFH = {
                0.20707965f
        };
        private float[] armyFX = {
                0.3046875f
        };
        private float[] armyFY = {
                0.10530973f
        };

        /**
         * Ten drawables, each matched by position with one value in each of the four arrays below.
         */
        private int[] bhangraIds = {
                R.drawable.bhangraman_01,
                R.drawable.bhangraman_02,
                R.drawable.bhangraman_03,
                R.drawable.bhangraman_04,
                R.drawable.bhangraman_05,
                R.drawable.bhangrawoman_01,
                R.drawable.bhangrawoman_02,
                R.drawable.bhangrawoman_03,
                R.drawable.bhangrawoman_04,
                R.drawable.bhangrawoman_05
        };
        private float[] bhangraFW = {
                0.228125f,
                0.228125f,
                0.228125f,
                0.228125f,
                0.228125f,
                0.2203125f,
                0.2453125f,
                0.196875f,
                0.171875f,
                0.171875f,
        };
        private float[] bhangraFH = {
                0.15309735f,
                0.15309735f,
                0.15309735f,
                0.15309735f,
                0.15309735f,
                0.14690265f,
                0.16637169f,
                0.09469026f,
                0.11504425f,
                0.11504425f,
        };
        private float[] bhangraFX = {
                0.3109375f,
                0.328125f,
                0.4140625f,
                0.4140625f,
                0.3921875f,
                0.375f,
                0.36875f,
                0.55f,
                0.4203125f,
                0.4203125f,
        };
        private float[] bhangraFY = {
                0.12123894f,
                0.12123894f,
                0.12123894f,
                0.12123894f,
                0.097345136f,
                0.17699115f,
                0.19646017f,
                0.21769911f,
                0.20353982f,
                0.2141593f,
        };

        /**
         * Single-entry categories like this one show a grid with one thumbnail.
         */
        private int[] bellydanceIds = {
                R.drawable.bellydancer_woman_01
        };
        private float[] bellydanceFW = {
                0.228125f,
        };
        private float[] bellydanceFH = {
                0.15309735f,
        };
        private float[] bellydanceFX = {
                0.3484375f
        };
        private float[] bellydanceFY = {
                0.10442478f
        };

        private int[] bharatnatyamIds = {
                R.drawable.bharatnatyam_woman_01
        };
        private float[] bharatnatyamFW = {
                0.209375f,
        };
        private float[] bharatnatyamFH = {
                0.139823f,
        };
        private float[] bharatnatyamFX = {
                0.3546875f
        };
        private float[] bharatnatyamFY = {
                0.123893805f
        };

        private int[] modernIds = {
                R.drawable.modernman_01,
                R.drawable.modernman_02,
                R.drawable.modernman_03,
                R.drawable.modernman_04,
                R.drawable.modernman_05,
                R.drawable.modernwoman_01,
                R.drawable.modernwoman_02,
                R.drawable.modernwoman_03,
                R.drawable.modernwoman_04,
                R.drawable.modernwoman_05
        };
        private float[] modernFW = {
                0.2078125f,
                0.225f,
                0.225f,
                0.2328125f,
                0.2328125f,
                0.209375f,
                0.18125f,
                0.18125f,
                0.18125f,
                0.1734375f
        };
        private float[] modernFH = {
                0.13893805f,
                0.15132743f,
                0.15132743f,
                0.1539823f,
                0.1539823f,
                0.139823f,
                0.12123894f,
                0.12123894f,
                0.12123894f,
                0.11681416f
        };
        private float[] modernFX = {
                0.375f,
                0.3578125f,
                0.3625f,
                0.353125f,
                0.353125f,
                0.3515625f,
                0.3734375f,
                0.415625f,
                0.4484375f,
                0.4359375f
        };
        private float[] modernFY = {
                0.10088496f,
                0.10176991f,
                0.10973451f,
                0.1f,
                0.1f,
                0.12035398f,
                0.139823f,
                0.13451327f,
                0.12035398f,
                0.123893805f
        };

        private int[] salsaIds = {
                R.drawable.salsaman_01,
                R.drawable.salsawoman_01
        };
        private float[] salsaFW = {
                0.2015625f,
                0.2171875f,
        };
        private float[] salsaFH = {
                0.13539822f,
                0.1460177f,
        };
        /**
         * Two entries, matching the two salsa drawables by position.
         */
        private float[] salsaFX = {
                0.378125f
                ,0.3546875f
        };
        private float[] salsaFY = {
                0.113274336f,
                0.10530973f
        };

        private int[] sambaIds = {
                R.drawable.sambaman_01
        };
        private float[] sambaFW = {
                0.2171875f,
        };
        private float[] sambaFH = {
                0.1460177f,
        };
        private float[] sambaFX = {
                0.35625f
        };
        private float[] sambaFY = {
                0.11150443f
        };

        /**
         * Empty arrays give this category zero items, so its tab shows an empty grid and
         * onBindViewHolder is never called for it.
         */
        private int[] shaolinIds = {
        };
        private float[] shaolinFW = {
        };
        private float[] shaolinFH = {
        };
        private float[] shaolinFX = {
        };
        private float[] shaolinFY = {
        };

        private int[] thaiIds = {
                R.drawable.thaiwoman_01
        };
        private float[] thaiFW = {
                0.24375f,
        };
        private float[] thaiFH = {
                0.16371681f,
        };
        private float[] thaiFX = {
                0.340625f
        };
        private float[] thaiFY = {
                0.113274336f
        };

        private int[] tribalIds = {
                R.drawable.tribal_man_01,
                R.drawable.tribal_woman_01
        };
        private float[] tribalFW = {
                0.228125f,
                0.2171875f
        };
        private float[] tribalFH = {
                0.15309735f,
                0.1460177f
        };
        private float[] tribalFX = {
                0.3625f,
                0.3609375f
        };
        private float[] tribalFY = {
                0.09469026f,
                0.09646018f
        };

        /**
         * Five drawables, each with its own face size and position in the arrays below.
         */
        private int[] wishesIds = {
                R.drawable.gudmorman_01,
                R.drawable.gudmorwoman_01,
                R.drawable.gudmorwoman_02,
                R.drawable.goodnightman_01,
                R.drawable.goodnightman_02
        };
        private float[] wishesFW = {
                0.290625f,
                0.2375f,
                0.1515625f,
                0.1421875f,
                0.2703125f
        };
        private float[] wishesFH = {
                0.19469027f,
                0.15840708f,
                0.1f,
                0.09557522f,
                0.18318585f
        };
        private float[] wishesFX = {
                0.3890625f,
                0.3828125f,
                0.253125f,
                0.284375f,
                0.390625f
        };
        private float[] wishesFY = {
                0.29646018f,
                0.23097345f,
                0.41061947f,
                0.43716815f,
                0.41150442f
        };

        private Context context;
        /**
         * Selects the array set: 0 to 10, in the same order as PagerAdapter's titles; any other
         * value yields an empty grid through getItemCount's default.
         */
        private int category;
        /**
         * A single LayoutParams instance is shared by every thumbnail this adapter creates.
         */
        private RecyclerView.LayoutParams imgParams;

        ImageAdapter(Context context, int category) {
            super();
            this.context = context;
            this.category = category;
            // Converts 128 by 227 dp to pixels and rounds by adding 0.5 before truncating: at
            // density 1.5, 128 dp is 192 px and 227 dp is 340.5, which becomes 341.
            int imgWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, context.getResources().getDisplayMetrics()) + 0.5f);
            int imgHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 227f, context.getResources().getDisplayMetrics()) + 0.5f);
            imgParams = new RecyclerView.LayoutParams(imgWidth, imgHeight);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Thumbnails are built in code with the adapter's context, which ViewHolder.onClick
            // later casts to the activity.
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imgParams);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The case number picks the arrays; position stays below the chosen Ids length because
            // getItemCount switches on the same category.
            switch (category) {
                case 0:
                    holder.onBind(category, armyIds[position], armyFW[position], armyFH[position], armyFX[position], armyFY[position]);
                    break;
                case 1:
                    holder.onBind(category, bhangraIds[position], bhangraFW[position], bhangraFH[position], bhangraFX[position], bhangraFY[position]);
                    break;
                case 2:
                    holder.onBind(category, bellydanceIds[position], bellydanceFW[position], bellydanceFH[position], bellydanceFX[position], bellydanceFY[position]);
                    break;
                case 3:
                    holder.onBind(category, bharatnatyamIds[position], bharatnatyamFW[position], bharatnatyamFH[position], bharatnatyamFX[position], bharatnatyamFY[position]);
                    break;
                case 4:
                    holder.onBind(category, modernIds[position], modernFW[position], modernFH[position], modernFX[position], modernFY[position]);
                    break;
                case 5:
                    holder.onBind(category, salsaIds[position], salsaFW[position], salsaFH[position], salsaFX[position], salsaFY[position]);
                    break;
                case 6:
                    holder.onBind(category, sambaIds[position], sambaFW[position], sambaFH[position], sambaFX[position], sambaFY[position]);
                    break;
                case 7:
                    holder.onBind(category, shaolinIds[position], shaolinFW[position], shaolinFH[position], shaolinFX[position], shaolinFY[position]);
                    break;
                case 8:
                    holder.onBind(category, thaiIds[position], thaiFW[position], thaiFH[position], thaiFX[position], thaiFY[position]);
                    break;
                case 9:
                    holder.onBind(category, tribalIds[position], tribalFW[position], tribalFH[position], tribalFX[position], tribalFY[position]);
                    break;
                case 10:
                    holder.onBind(category, wishesIds[position], wishesFW[position], wishesFH[position], wishesFX[position], wishesFY[position]);
                    break;
                // Unknown categories bind nothing, and since getItemCount returns zero for them
                // there are no positions to bind.
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts only the Ids array of the chosen category, so the four rectangle arrays must
            // be at least as long.
            switch (category) {
                case 0:
                    return armyIds.length;
                case 1:
                    return bhangraIds.length;
                case 2:
                    return bellydanceIds.length;
                case 3:
                    return bharatnatyamIds.length;
                case 4:
                    return modernIds.length;
                case 5:
                    return salsaIds.length;
                case 6:
                    return sambaIds.length;
                case 7:
                    return shaolinIds.length;
                case 8:
                    return thaiIds.length;
                case 9:
                    return tribalIds.length;
                case 10:
                    return wishesIds.length;
                default:
                    return 0;
            }
        }
    }

    /**
     * One thumbnail; it keeps the drawable id and face rectangle of the avatar it shows so a tap
     * can apply them to the preview.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        private int drawableId;
        private float fw, fh, fx, fy;
        private int category;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
            image.setOnClickListener(this);
        }

        /**
         * Stores the values onClick needs and shows the avatar as the thumbnail image.
         */
        public void onBind(int cat, int id, float w, float h, float x, float y) {
            drawableId = id;
            // Face scale in percent; scaling keeps the face centred
            float factor = 100f / 100f;
            // With factor 1 the values pass through unchanged. With a factor of 1.2, w 0.2 and x
            // 0.3 would give fw 0.24 and fx 0.28, keeping the centre at 0.4 because 0.3 + 0.1
            // equals 0.28 + 0.12.
            fw = w * factor;
            fh = h * factor;
            fx = x - (factor - 1f) * w * 0.5f;
            fy = y - (factor - 1f) * h * 0.5f;
            category = cat;
            image.setImageResource(drawableId);
        }

        @Override
        public void onClick(View v) {
            // The cast relies on the thumbnail's context being the activity, since ImageAdapter
            // builds its views from the fragment's context.
            final AvatarSelectionActivity activity = (AvatarSelectionActivity) v.getContext();
            // The avatar changes at once, but the face and the activity's recorded selection
            // change only when the posted runnable runs.
            activity.image.setImageResource(drawableId);
            activity.image.post(new Runnable() {
                @Override
                public void run() {
                    activity.image.addFace(activity.tempFaceFile, fw, fh, fx, fy);
                    activity.faceApplied = true;
                    activity.image.buildDrawingCache(false);
                    // Recording the selection inside the runnable means Next sends whichever
                    // avatar last had the face composited onto it.
                    activity.avatarId = drawableId;
                    activity.fw = fw;
                    activity.fh = fh;
                    activity.fx = fx;
                    activity.fy = fy;
                }
            });
        }
    }

    /**
     * Page for one category; it is public and static with a no-argument constructor, which the
     * fragment manager needs to recreate it.
     */
    public static class CategoryItem extends Fragment {
        private int category;
        private RecyclerView recycler;

        /**
         * The category goes into the arguments bundle under "cat" rather than into a constructor,
         * so it survives when the framework recreates the fragment.
         */
        static CategoryItem newInstance(int num) {
            CategoryItem f = new CategoryItem();
            Bundle args = new Bundle();
            args.putInt("cat", num);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Expects the fragment to have been made by newInstance; without arguments
            // getArguments() returns null.
            category = getArguments().getInt("cat");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.category_item_layout, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The inflated layout's root view must be a RecyclerView for this cast to succeed.
            recycler = (RecyclerView) view;
            Context context = getContext();
            // Three thumbnails per row, each 128 by 227 dp as set by ImageAdapter.
            recycler.setLayoutManager(new GridLayoutManager(context, 3));
            recycler.setAdapter(new ImageAdapter(context, category));
        }
    }

    /**
     * Tabs in title order; a tab's position is passed on as the category number, so the order of
     * titles must match the case numbers in ImageAdapter.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Eleven title string resources; their count sets the number of pages.
         */
        private int[] categories = {
                R.string.army,
                R.string.bhangra,
                R.string.belly_dance,
                R.string.bharatanatyam,
                R.string.modern,
                R.string.salsa,
                R.string.samba,
                R.string.shaolin,
                R.string.thai,
                R.string.tribal,
                R.string.wishes,
        };
        private Resources resource;
        /**
         * Keeps the Resources only to look up tab titles.
         */
        public PagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            resource = resources;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the fragment manager.
            return CategoryItem.newInstance(position);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for titles of counted pages, so position stays between 0 and 10.
            return resource.getString(categories[position]);
        }
    }

}
