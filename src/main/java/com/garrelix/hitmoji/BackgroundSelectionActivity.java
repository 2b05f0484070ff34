/*
 * Builds a picture from a face image file, an avatar drawable and a background the user picks,
 * lets the user add a caption, and shares the result as a JPEG. onCreate reads the face file path,
 * four placement fractions and an avatar resource from the launching intent. It then defers adding
 * the face and avatar until the view has been laid out, because CompositeImageView sizes and
 * places them from its own width, height and image matrix. Picking a background, adding a caption
 * and the first composition each rebuild the drawing cache, which the share action writes to a
 * file and passes to a chooser through a FileProvider URI.
 */
package com.garrelix.hitmoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Serves as the AddTextDialog.OnTextAddListener, so the caption settings arrive through
 * onTextAdded.
 */
public class BackgroundSelectionActivity extends AppCompatActivity implements AddTextDialog.OnTextAddListener{

    /**
     * Intent extra keys: FW and FH give the face size, FX and FY its offset from the drawn
     * background's top-left corner, all as fractions of the drawn background size, as addFace uses
     * them.
     */
    public static final String FW = "fw", FH = "fh", FX = "fx", FY = "fy", AVATAR_ID = "avatarId";

    private CompositeImageView image;
    private RecyclerView recycler;
    private File tempFaceFile;
    private float fw, fh, fx, fy;
    private int avatarId;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_selection_activity);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra(AppConst.TEMP_FACE_FILE_PATH);
        // The launching intent must carry TEMP_FACE_FILE_PATH, since File throws
        // NullPointerException for a null path.
        tempFaceFile = new File(filePath);
        // These defaults apply only when the caller leaves out an extra.
        fw = intent.getFloatExtra(FW, 0.228125F);
        fh = intent.getFloatExtra(FH, 0.15309735F);
        fx = intent.getFloatExtra(FX, 0.3109375F);
        fy = intent.getFloatExtra(FY, 0.12123894F);
        avatarId = intent.getIntExtra(AVATAR_ID, R.drawable.bhangraman_01);
        image = findViewById(R.id.image);
        // Needed so getDrawingCache in the share action returns the composed view rather than
        // null.
        image.setDrawingCacheEnabled(true);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ImageAdapter(this);
        recycler.setAdapter(mAdapter);
        // The initial background has to be set before the posted runnable, because addFace and
        // addAvatar measure this drawable through the image matrix.
        image.setImageResource(R.drawable.gudmor_01);
        // Posting delays the work until the view's queue runs after layout, so getWidth, getHeight
        // and the image matrix hold real values; called directly here, face and avatar would be
        // sized and placed for an unmeasured view.
        image.post(new Runnable() {
            @Override
            public void run() {
                image.addFace(tempFaceFile, fw, fh, fx, fy);
                image.addAvatar(avatarId);
                // Rebuilding the cache makes a share include the face and avatar just added.
                image.buildDrawingCache(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_text:
                new AddTextDialog().show(getFragmentManager(), "dialog");
                return true;
            case R.id.share :
                OutputStream os = null;
                try {
                    DirUtils dirUtils = new DirUtils(this);
                    // Holds whatever the last buildDrawingCache call captured, so each change to
                    // the view must rebuild the cache before sharing.
                    Bitmap bitmap = image.getDrawingCache();
                    File file = new File(dirUtils.getExternalCache(), "temp_share_image.jpg");
                    // A fixed file name is reused, so each share replaces the previous image.
                    if (file.exists()) file.delete();
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    // Quality 100 keeps the highest JPEG quality, and JPEG stores no transparency.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws IllegalArgumentException; the content URI lets the
                    // receiving app read the file.
                    Uri imageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } finally {
                    // The stream is closed here whether writing succeeded or not, and a failed
                    // close is ignored.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTextAdded(String text, int textColor, int textBorderColor, float textSize) {
        // setText lays the caption out against the view's current size, and the cache rebuild that
        // follows lets a later share include the caption.
        image.postDelayed(new Runnable() {
            @Override
            public void run() {
                image.setText(text, textColor, textBorderColor, textSize);
                image.buildDrawingCache(false);
            }
        }, 600);
    }

    /**
     * Backs the grid with a fixed array of 15 background drawables, each shown in a plain
     * ImageView cell.
     */
    static class ImageAdapter extends RecyclerView.Adapter<ViewHolder>{

        private int[] bgData = {
                R.drawable.celebration_01,
                R.drawable.celebration_02,
                R.drawable.celebration_03,
                R.drawable.celebration_04,
                R.drawable.celebration_05,
                R.drawable.gudmor_01,
                R.drawable.gudmor_02,
                R.drawable.gudmor_03,
                R.drawable.gudmor04,
                R.drawable.gudmor05,
                R.drawable.goodnight_01,
                R.drawable.goodnight_02,
                R.drawable.goodnight_03,
                R.drawable.goodnight_04,
                R.drawable.goodnight_05
        };

        private Context context;
        private RecyclerView.LayoutParams imgParams;

        ImageAdapter(Context context) {
            this.context = context;
            // Converts dp to pixels and adds 0.5 to round to the nearest pixel; for example 227 dp
            // at density 1.5 gives 340.5 + 0.5 = 341 px.
            int widthInPx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128.0f, context.getResources().getDisplayMetrics()) + 0.5f);
            int heightInPx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 227.0f, context.getResources().getDisplayMetrics()) + 0.5f);
            // This one LayoutParams instance goes to every cell, so all cells share the same fixed
            // size.
            imgParams = new RecyclerView.LayoutParams(widthInPx, heightInPx);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imgParams);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.onBind(bgData[position], position);
        }

        @Override
        public int getItemCount() {
            return bgData.length;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private int position, bgId;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This cast holds because the adapter builds each ImageView with the activity as its
            // context.
            BackgroundSelectionActivity activity = (BackgroundSelectionActivity) v.getContext();
            activity.image.setImageResource(bgId);
            // Only the background changes here; face, avatar and caption keep their earlier pixel
            // positions, and the cache is rebuilt for sharing.
            activity.image.buildDrawingCache(false);
        }

        /**
         * Stores the resource id because holders are recycled across positions, and onClick must
         * apply the drawable currently shown.
         */
        public void onBind(int bgId, int position) {
            this.bgId = bgId;
            this.position = position;
            image.setImageResource(bgId);
        }
    }
}
