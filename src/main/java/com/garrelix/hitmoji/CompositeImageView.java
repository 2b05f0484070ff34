/*
 * Extends an image view to draw a face bitmap, an avatar bitmap and an outlined caption over its
 * background drawable. addFace, addAvatar and setText each find the drawable's on-screen size by
 * scaling its intrinsic size with the image matrix, and treat it as centered in the view. For that
 * reason the view must be laid out and have a drawable before they are called. They store bitmaps,
 * text layouts and pixel offsets in fields that onDraw then paints in order: background, avatar,
 * face, caption fill, then caption outline.
 */
package com.garrelix.hitmoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;

public class CompositeImageView extends AppCompatImageView {

    /**
     * These stay null until added, and onDraw skips whichever is null.
     */
    Bitmap face, avatar;

    /**
     * Pixel offsets in view coordinates, set by addFace, addAvatar and setText and read by onDraw.
     */
    int textLeft, textTop, borderTop, faceTop, faceLeft, avatarTop, avatarLeft;

    /**
     * Two layouts of the same text, one filled and one stroked, drawn together to outline the
     * caption.
     */
    private StaticLayout mTextLayout, mBorderLayout;
    private String text;

    private int textColor, textBorderColor;

    private float textSize;

    public CompositeImageView(Context context) {
        super(context);
    }

    public CompositeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four fractions are relative to the drawn background size, not to the view.
     */
    public void addFace(File tempFaceFile, float rWidth, float rHeight, float rX, float rY) {
        int viewWidth = this.getWidth(), viewHeight = this.getHeight();
        Drawable drawable = this.getDrawable();
        Matrix matrix = this.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the matrix scale is read; the offsets below assume the drawable is centered and
        // compute the margin as half the leftover view space instead of reading the matrix
        // translation.
        int drawableWidth = (int) (drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X] + 0.5f);
        int drawableHeight = (int) (drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y] + 0.5f);
        int faceWidth = (int) (drawableWidth * rWidth + 0.5f);
        int faceHeight = (int) (drawableHeight * rHeight + 0.5f);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
        // createScaledBitmap then fails; faceWidth and faceHeight must also be positive.
        face = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(tempFaceFile.getAbsolutePath()), faceWidth, faceHeight, false);
        // Example: view width 720, drawn width 600 and rX 0.3 give (720 - 600) * 0.5 + (180 + 0.5)
        // = 240.5, stored as 240.
        faceLeft = (int) ((viewWidth - drawableWidth) * 0.5f + (drawableWidth * rX + 0.5f));
        faceTop = (int) ((viewHeight - drawableHeight) * 0.5f + (drawableHeight * rY + 0.5f));
        invalidate();
    }

    public void addAvatar(int resId) {
        int viewWidth = this.getWidth(), viewHeight = this.getHeight();
        Drawable drawable = this.getDrawable();
        Matrix matrix = this.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        int drawableWidth = (int) (drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X] + 0.5f);
        int drawableHeight = (int) (drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y] + 0.5f);
        // The avatar is stretched to exactly the drawn background size, so it covers the
        // background one to one.
        avatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), drawableWidth, drawableHeight, false);
        avatarLeft = (int) ((viewWidth - drawableWidth) * 0.5f + 0.5f);
        avatarTop = (int) ((viewHeight - drawableHeight) * 0.5f + 0.5f);
        invalidate();
    }

    /**
     * Returns the drawn size divided by the view size for width and then height; a drawn width of
     * 600 in a 720-pixel view gives about 0.833.
     */
    public float[] logDetails() {
        Drawable drawable = this.getDrawable();
        Matrix matrix = this.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        int drawableWidth = (int) (drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X] + 0.5f);
        int drawableHeight = (int) (drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y] + 0.5f);
        int imageWidth = this.getWidth(), imageHeight = getHeight();
        float[] ratios = new float[]{drawableWidth / (float) imageWidth, drawableHeight / (float) imageHeight};
        Log.e("DataLog", "drawableWidth : " + drawableWidth + " drawableHeight : " + drawableHeight + " ratio : " + ratios[0]);
        Log.e("DataLog", "ImageWidth : " + this.getWidth() + " imageHeight : " + this.getHeight() + " ratio : " + ratios[1]);
        return ratios;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (avatar != null) canvas.drawBitmap(avatar, avatarLeft, avatarTop, null);
        if (face != null) canvas.drawBitmap(face, faceLeft, faceTop, null);
        // setText turns null into an empty string, so once it has run both layouts exist whenever
        // text is non-null.
        if (text != null) {
            canvas.save();
            canvas.translate(textLeft, textTop);
            mTextLayout.draw(canvas);
            canvas.restore();
            canvas.save();
            // The stroke is painted after the fill, so the outline stays visible over the fill's
            // edges.
            canvas.translate(textLeft, borderTop);
            mBorderLayout.draw(canvas);
            canvas.restore();
        }
    }

    public void setText(String text, int textColor, int textBorderColor, float textSize) {
        this.text = text;
        if (text == null) this.text = "";
        int viewWidth = this.getWidth(), viewHeight = this.getHeight();
        Drawable drawable = this.getDrawable();
        Matrix matrix = this.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        int drawableWidth = (int) (drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X] + 0.5f);
        int drawableHeight = (int) (drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y] + 0.5f);

        // A 4 dp inset on both sides; the layout width below is the drawn width minus twice this.
        float padSides = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        textLeft = (int) ((viewWidth - drawableWidth) * 0.5f + 0.5f + padSides);

        TextPaint textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        TextPaint borderPaint = new TextPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 1 dp stroke width sets the outline thickness.
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        borderPaint.setColor(textBorderColor);
        borderPaint.setTextSize(textSize);
        borderPaint.setTypeface(Typeface.DEFAULT_BOLD);

        float padBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);

        // Wraps the text to the drawn background's width minus the side insets, with normal
        // alignment and no extra line spacing.
        mTextLayout = new StaticLayout(this.text, textPaint, (int) ((drawableWidth - 2 * padSides) + 0.5f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        mBorderLayout = new StaticLayout(this.text, borderPaint, (int) ((drawableWidth - 2 * padSides) + 0.5f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        // Bottom-aligns the caption 8 dp above the drawn background's lower edge; view height
        // 1000, drawn height 900, layout height 120 and padding 16 give 900 + 50 - 120 - 16 + 0.5
        // = 814.5, stored as 814.
        textTop = (int) (drawableHeight + (viewHeight - drawableHeight) * 0.5f - mTextLayout.getHeight() - padBottom + 0.5f);

        borderTop = (int) (drawableHeight + (viewHeight - drawableHeight) * 0.5f - mBorderLayout.getHeight() - padBottom + 0.5f);

        Log.e("DimLog", "viewWidth : " + viewWidth
                + " viewHeight : " + viewHeight
                + " drawableWidth : " + drawableWidth
                + " drawableHeight :" + drawableHeight
                + " textLeft : " + textLeft
                + " textTop : " + textTop
        );

        // Only requests a redraw; callers rebuild the drawing cache themselves when the shared
        // image must include the change.
        invalidate();
    }
}
