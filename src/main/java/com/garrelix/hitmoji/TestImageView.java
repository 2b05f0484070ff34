/*
 * An image view that lays a closed outline of six cubic curves over the shown image, lets the user
 * drag it, and cuts the image to that outline. onMeasure reads the displayed image size from the
 * image matrix and, when it changes, recomputePath scales the outline to a 210:297 box that fits
 * that size. computeOffset then centres the outline and adds the drag offset deltaX/deltaY that
 * onTouchEvent updates. getCroppedBitmap repeats the same scaling on a resized copy of the bitmap,
 * clears what lies outside the outline, records cropBound and bitmapBounds, and shows the result.
 * getFinalImage cuts that area from the drawing cache, so getCroppedBitmap or the bound setters
 * must run first.
 */
package com.garrelix.hitmoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class TestImageView extends AppCompatImageView
{
    private Path path;
    private Paint pathOutlinePaint, rectPaint, bitmapPaint;
    private int viewHeight, viewWidth;
    /**
     * Receives the nine values of the image matrix in onMeasure; only the x and y scale entries
     * are read.
     */
    private float[] scaleMatrix = new float[9];
    /**
     * Multiplies the outline size in recomputePath and getCroppedBitmap; 1 keeps the outline at
     * the full 210:297 box that fits the displayed image.
     */
    private float scaleFactor = 1f;
    /**
     * Width over height of the box the outline's coordinates are laid out in, about 0.707; the
     * displayed image's ratio is compared with it to choose which side limits the fit.
     */
    private float aspectRatio = 210f / 297f;
    RectF maxBounds = new RectF();
    /**
     * Displayed size of the drawable in pixels, its intrinsic size times the image matrix scale.
     */
    private float dHeight, dWidth;
    private RectF cropBound;
    /**
     * True after a crop; switches onDraw from drawing the outline to drawing the stored bitmaps.
     */
    boolean cropped = false;
    private boolean finalImgCreated = false;
    float downX, downY;
    /**
     * Set on each ACTION_DOWN; only a drag that started inside pathRect moves the outline.
     */
    boolean inRange = false;
    /**
     * Offset of the outline from its centred position, kept across drags and reused whenever the
     * path is recomputed or cropped.
     */
    float deltaX = 0, deltaY = 0;

    /**
     * Two slots filled by setBitmap and drawn in index order at bitmapBounds once cropped, so the
     * second slot paints over the first.
     */
    private Bitmap bitmaps[] = new Bitmap[2];

    public TestImageView(Context context) {
        super(context);
        init();
    }

    public TestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Top-left where onDraw places the stored bitmaps and where getFinalImage starts its cut; set
     * by the first getCroppedBitmap or by setBitmapBounds.
     */
    private RectF bitmapBounds;

    public RectF getCroppedBound()
    {
        return cropBound;
    }

    public void setCroppedBound(RectF cropBound)
    {
        this.cropBound = cropBound;
    }

    private void init()
    {
        /*
         * Called from every constructor: initialize the Path and Paint objects
         */
        path = new Path();
        pathOutlinePaint = new Paint();
        pathOutlinePaint.setStyle(Paint.Style.STROKE);
        pathOutlinePaint.setColor(Color.BLACK);
        pathOutlinePaint.setStrokeWidth(2);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(3f);
        rectPaint.setColor(Color.BLUE);

        bitmapPaint = new Paint();


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for recomputePath and getCroppedBitmap, which centre the displayed image within
        // these sizes.
        viewWidth = w;
        viewHeight = h;

    }

    /**
     * Rebuilds the outline at the new size right away, keeping the current drag offset.
     */
    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        recomputePath();
    }

    public float getScaleFactor()
    {
        return scaleFactor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //calculate the displayed drawable size
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        // After super.onMeasure the image matrix reflects the scale type, so the scale entries
        // give the drawn size; e.g. a 2000 px wide bitmap at scale 0.54 shows 1080 px wide.
        getImageMatrix().getValues(scaleMatrix);

        //get the scale applied on the x-axis
        float newDWidth = scaleMatrix[Matrix.MSCALE_X] * drawable.getIntrinsicWidth();

        //get the scale applied on the y-axis
        float newDHeight = scaleMatrix[Matrix.MSCALE_Y] * drawable.getIntrinsicHeight();

        // Rebuilding only on a size change keeps repeated measure passes from recomputing the
        // outline each time.
        if (newDWidth != dWidth || newDHeight != dHeight) {
            dWidth = newDWidth;
            dHeight = newDHeight;

            recomputePath();
        }
    }

    private void recomputePath()
    {
        float aspectY, aspectX;
        float dAspectRatio = dWidth / dHeight;

        // Fit by the limiting side: a 1000x500 displayed image has ratio 2, above 0.707, so height
        // limits it and aspectY = 500/297 ≈ 1.684 px per unit, aspectX ≈ 1.684 × 0.707 ≈ 1.190; a
        // taller image takes the else branch and is limited by width.
        if (dAspectRatio > aspectRatio) {
            aspectY = (dHeight / 297f) * scaleFactor;
            aspectX = aspectY * aspectRatio;
        } else {
            aspectX = (dWidth / 210f) * scaleFactor;
            aspectY = aspectX / aspectRatio;
        }

        // A landscape image is taken to fill the view's width and sit centred vertically, a
        // portrait or square one to fill the height and sit centred horizontally; e.g. a 1080x720
        // image in a 1080x1500 view gives top 390, bottom 1110.
        if (dAspectRatio > 1) {
            maxBounds.left = 0;
            maxBounds.right = maxBounds.left + dWidth;

            maxBounds.top = (viewHeight - dHeight) * 0.5f;
            maxBounds.bottom = maxBounds.top + dHeight;
        } else {
            maxBounds.top = 0;
            maxBounds.bottom = maxBounds.top + dHeight;

            maxBounds.left = (viewWidth - dWidth) * 0.5f;
            maxBounds.right = maxBounds.left + dWidth;
        }

        // Cleared first because the previous shape was already offset on screen. Each curve is
        // relative to the end of the last, with x terms times aspectX and y terms times aspectY,
        // so the whole shape scales with the box.
        path.reset();
        path.moveTo(98.32336f * aspectX, 29.77695f * aspectY);
        path.rCubicTo(95.36807f * aspectX, 4.50317f * aspectY, 113.28058f * aspectX, 38.29518f *
                aspectY, 95.398674f * aspectX, 121.19893f * aspectY);
        path.rCubicTo(29.97729f * aspectX, -3.62912f * aspectY, 6.6758f * aspectX, 52.51966f *
                aspectY, -10.81387f * aspectX, 46.79994f * aspectY);
        path.rCubicTo(-6.17936f * aspectX, 6.41094f * aspectY, 2.3695f * aspectX, 73.36314f *
                aspectY, -81.10397f * aspectX, 73.35979f * aspectY);
        path.rCubicTo(-77.88914f * aspectX, -3.16986f * aspectY, -71.573296f * aspectX,
                -68.65762f * aspectY, -79.55913f * aspectX, -73.35979f * aspectY);
        path.rCubicTo(-17.133945f * aspectX, 4.68612f * aspectY, -33.53141f * aspectX,
                -48.79785f * aspectY, -7.724178f * aspectX, -47.44104f * aspectY);
        path.rCubicTo(-16.696321f * aspectX, -68.43005f * aspectY, -1.498795f * aspectX,
                -116.69234f * aspectY, 83.802475f * aspectX, -120.55783f * aspectY);
        path.close();

        // Bounds are taken before any offset so computeOffset can centre from the shape's own
        // extent.
        pathRect = new RectF();
        path.computeBounds(pathRect, true);

        computeOffset();
    }


    private void computeOffset()
    {
        // Because pathRect holds the outline's current position, dx is the move from there to the
        // centred spot plus deltaX, so repeated calls don't add up; e.g. view 1000 wide, path 400
        // wide (centred left 300), current left 350 and deltaX 80 give dx = 300 − 350 + 80 = 30,
        // landing at 380.
        float dx = (getWidth()-pathRect.width())* 0.5f - pathRect.left +deltaX;
        float dy = (getHeight()-pathRect.height())*0.5f - pathRect.top +deltaY;


        path.offset(dx, dy);
        Log.e("MeasureLog", "path Rect Dim : "+pathRect.toString());
        // pathRect moves with the path so the next call and the touch hit test see where the
        // outline now is.
        pathRect.offset(dx, dy);
        Log.e("MeasureLog", "path Rect Dim : "+pathRect.toString());
        Log.e("MeasureLog", "dHeight : "+dHeight+" dWidth : "+ dWidth+" viewHeight : " + getHeight()+
                "viewWidth : "+ getWidth() +"dx : "+dx+" dy : "+dy+" pathRectWidth : "+pathRect.width() +
                " pathRectHeight : "+pathRect.height());
        invalidate();

    }

    /**
     * Bounding box of the outline as drawn in view coordinates; null until the first
     * recomputePath, which onTouchEvent checks for.
     */
    RectF pathRect;

    /**
     * Returns null and changes nothing when the drawable is not a BitmapDrawable; otherwise the
     * returned bitmap also becomes the view's image, cropped turns true and cropBound is replaced.
     */
    public Bitmap getCroppedBitmap()
    {
        Bitmap bitmap = null;
        Drawable d = getDrawable();

        if (d instanceof BitmapDrawable)
        {
            Bitmap src = ((BitmapDrawable) d).getBitmap();

            // Resampled to the displayed size, rounded to the nearest pixel, so the outline built
            // with the same aspectX and aspectY covers the same pixels it covered on screen.
            src = Bitmap.createScaledBitmap(src, (int) (dWidth+0.5f),(int)(dHeight+0.5f),false);
            Log.e("ImgLog", "bitmap width : "+src.getWidth()+" height : "+src.getHeight());
            //paths
            float aspectY, aspectX;
            float dAspectRatio = dWidth / dHeight;

            if (dAspectRatio > aspectRatio) {
                aspectY = (dHeight / 297f) * scaleFactor;
                aspectX = aspectY * aspectRatio;
            } else {
                aspectX = (dWidth / 210f) * scaleFactor;
                aspectY = aspectX / aspectRatio;
            }

            Path cPath = new Path();
            cPath.reset();
            cPath.rCubicTo(95.36807f * aspectX, 4.50317f * aspectY, 113.28058f * aspectX, 38.29518f *
                    aspectY, 95.398674f * aspectX, 121.19893f * aspectY);
            cPath.rCubicTo(29.97729f * aspectX, -3.62912f * aspectY, 6.6758f * aspectX, 52.51966f *
                    aspectY, -10.81387f * aspectX, 46.79994f * aspectY);
            cPath.rCubicTo(-6.17936f * aspectX, 6.41094f * aspectY, 2.3695f * aspectX, 73.36314f *
                    aspectY, -81.10397f * aspectX, 73.35979f * aspectY);
            cPath.rCubicTo(-77.88914f * aspectX, -3.16986f * aspectY, -71.573296f * aspectX,
                    -68.65762f * aspectY, -79.55913f * aspectX, -73.35979f * aspectY);
            cPath.rCubicTo(-17.133945f * aspectX, 4.68612f * aspectY, -33.53141f * aspectX,
                    -48.79785f * aspectY, -7.724178f * aspectX, -47.44104f * aspectY);
            cPath.rCubicTo(-16.696321f * aspectX, -68.43005f * aspectY, -1.498795f * aspectX,
                    -116.69234f * aspectY, 83.802475f * aspectX, -120.55783f * aspectY);
            cPath.close();

            RectF rectF = new RectF();
            cPath.computeBounds(rectF, true);
            Log.e("ImgLog", "left : "+rectF.left+" top : "+rectF.top +" bottom : "+rectF.bottom);
            // vertical offset of the crop bounds relative to the view
            float cropDy = (getHeight()-rectF.height())*0.5f - rectF.top+deltaY;
            // Centres the outline inside the scaled bitmap plus the drag offset, the same rule
            // computeOffset applies inside the view.
            float dx = (src.getWidth()-rectF.width())*0.5f - rectF.left +deltaX;
            float dy = (src.getHeight()-rectF.height())*0.5f - rectF.top+deltaY;

            // cropBound keeps the outline's size but is placed with the view-based vertical
            // offset, while rectF and cPath use the bitmap-based one.
            cropBound = new RectF(rectF);

            cPath.offset(dx, dy);
            rectF.offset(dx, dy);
            cropBound.offset(dx, cropDy);

            // Source and destination rectangles are equal, so drawBitmap copies the outline's
            // bounding box 1:1 into the same place; the rest of the new ARGB bitmap stays
            // transparent.
            Rect dest = new Rect((int) (rectF.left+0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right
                    + 0.5f), (int) (rectF.bottom + 0.5f));
            Rect src1 = new Rect((int) (rectF.left+0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right
                    + 0.5f), (int) (rectF.bottom + 0.5f));

            bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, src1, dest, null);
            // Clipping to everything outside the outline and then clearing leaves only the pixels
            // inside the shape; clearing before the clip would wipe the copied image too.
            canvas.clipPath(cPath, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            cropped = true;


            Log.e("ImgLog", "BMWidth : "+bitmap.getWidth()+" BMHeight : "+bitmap.getHeight());
            Log.e("ImgLog", "ViewWidth : "+bitmap.getWidth()+" ViewHeight : "+bitmap.getHeight());
            Log.e("ImgLog", "cropWidth : "+rectF.width()+" cropHeight : "+rectF.height());

            // Set only on the first crop, so later crops reuse the first placement unless
            // setBitmapBounds changes it.
            if(bitmapBounds==null)
            {
                bitmapBounds = new RectF();
                bitmapBounds.left= (viewWidth - dWidth)*0.5f + rectF.left;
                bitmapBounds.top = (viewHeight - dHeight)*0.5f + rectF.top;
                bitmapBounds.right = bitmapBounds.left + dWidth;
                bitmapBounds.bottom = bitmapBounds.top + dHeight;

            }

            // Shows the cropped image in place of the original; the new drawable goes through
            // onMeasure again.
            setImageBitmap(bitmap);
        }
        return bitmap;
    }

    public Bitmap getFinalImage()
    {
        // Returns null when no drawing cache bitmap is available; otherwise bitmapBounds and
        // cropBound must already be set, since both are read without a null check.
        Bitmap bitmap = getDrawingCache();
        if(bitmap!=null)
        {
            int left = (int) (bitmapBounds.left+0.5f);
            int top = (int) (bitmapBounds.top + 0.5f);
            // The cut starts at the rounded top-left of bitmapBounds and takes the size of
            // cropBound.
            Rect dr = new Rect(left, top, (int) (left+cropBound.width()+0.5f), (int) (top+cropBound.height() + 0.5f));
            // An outline dragged partly off the view keeps only the part that is shown.
            dr.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            bitmap = Bitmap.createBitmap(bitmap, dr.left, dr.top, dr.width(), dr.height());
            bitmap.setHasAlpha(true);


            // make white pixels transparent
            for(int r=0; r<bitmap.getWidth(); r++) {
                for(int c=0; c<bitmap.getHeight(); c++) {
                    // Only a pixel exactly equal to opaque white matches, so near-white stays; r
                    // runs across the width as x and c down the height as y, and 0 makes the pixel
                    // fully transparent.
                    if(bitmap.getPixel(r, c) == Color.WHITE)
                        bitmap.setPixel(r, c, 0);
                }
            }
        }

        return bitmap;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event is consumed by returning true, so the view keeps getting the move events of
        // a gesture; actions other than down and move leave the state as it is.
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A drag moves the outline only if it started inside the path's bounding box,
                // which exists once a drawable is measured.
                if(pathRect!=null && downX>=pathRect.left && downX<=pathRect.right && downY>=pathRect.top && downY<=pathRect.bottom)
                    inRange = true;
                else
                    inRange = false;
                // A new drag goes on from where the last one left the outline.
                downX -= deltaX;
                downY -= deltaY;
                break;

            case MotionEvent.ACTION_MOVE:
                    if(inRange)
                    {
                        // With deltaX 50 and a touch at 400, downX became 350; moving to 430 gives
                        // deltaX 80, 30 beyond where the last drag ended.
                        deltaX = event.getX()-downX;
                        deltaY = event.getY()-downY;
                        computeOffset();
                    }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        /*
         * Draw everything. Don't invoke any methods that create objects here.
         */
        super.onDraw(canvas);
        // Before a crop the outline is drawn over the image that super.onDraw painted.
        if(!cropped)
            canvas.drawPath(path, pathOutlinePaint);
        else
        {
            if(!finalImgCreated)
            {
                // Stored bitmaps are drawn only when bitmapBounds and cropBound both exist and
                // finalImgCreated is false.
                if(bitmapBounds!=null)
                {
                    for(int i=0; i<bitmaps.length; ++i)
                        if(bitmaps[i]!=null && cropBound!=null)
                            canvas.drawBitmap(bitmaps[i], bitmapBounds.left, bitmapBounds.top,bitmapPaint);
                }
            }
        }

    }

    /**
     * Unlike setCropped, this redraws at once, bringing the outline back.
     */
    public void resetCropped()
    {
        cropped = false;
        invalidate();
    }

    public int getCroppedWidth()
    {
        // Truncates toward zero; 0 before any crop.
        return cropBound!=null ? ((int) cropBound.width()) : 0;
    }

    public int getCroppedHeight()
    {
        return cropBound!=null ? ((int)cropBound.height()) : 0;
    }

    public void setBitmap(int id, Bitmap bitmap, boolean invalidate)
    {

    }

    public void setBitmap(int i, Bitmap b)
    {
        // Index must be 0 or 1, the array's length, or an ArrayIndexOutOfBoundsException is
        // thrown; null empties the slot.
        bitmaps[i] = b;
        invalidate();
    }

    public void setCropped(boolean b)
    {
        // Does not invalidate, so the change shows only on the next redraw.
        cropped = b;
    }

    public RectF getBitmapBounds()
    {
        return bitmapBounds;
    }

    public void setBitmapBounds(RectF rectF)
    {
        // Moves where onDraw places the bitmaps and where getFinalImage cuts; a non-null value
        // here is kept by later getCroppedBitmap calls.
        bitmapBounds = rectF;
    }
}
