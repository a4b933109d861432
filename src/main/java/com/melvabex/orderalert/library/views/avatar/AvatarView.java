/*
 * Draws its drawable as a circle inside a filled border ring, centered in the largest square the
 * view allows. Every onDraw first recomputes the size, offsets, clamped border width and radius
 * from the canvas. It then renders the drawable into a square bitmap, masks it to a circle with an
 * SRC_IN paint, and draws the border circle followed by the masked bitmap. Border color, border
 * width and a text size percentage come from XML attributes, and callers can attach a Store.
 */
package com.melvabex.orderalert.library.views.avatar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.local.Store;

public class AvatarView extends AppCompatImageView {

    private static final String TAG = "AvatarView";

    private Paint mBorderPaint = new Paint();
    private Paint mMainPaint = new Paint();
    private Rect mCircleRect;

    private int mDefaultBorderColor;
    private int mDefaultBorderWidth;
    private int mDefaultTextSizePercentage;

    private int mBorderColor;
    private int mBorderWidth;
    /**
     * The width requested through attributes; on each draw, mBorderWidth is this value capped at a
     * third of the view size.
     */
    private int mGivenBorderWidth;
    private int mTextSizePercentage;

    private int mViewSize;

    private Drawable mDrawable;

    /**
     * Recomputed in saveBasicValues on each draw: the offsets center the square in a non-square
     * view, and the radius is that of the inner image circle.
     */
    int mCircleOffsetX;
    int mCircleOffsetY;
    int mCircleRadius;

    private boolean mShouldClick;
    private Store mStore;

    public AvatarView(Context context) {
        super(context);
        init(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        saveBasicValues(canvas);

        // A zero width or height leaves nothing to draw, and in that case mDrawable is not
        // refreshed either.
        if (mViewSize == 0)
            return;

        Bitmap bitmap = drawableToBitmap(mDrawable);

        bitmap = cutIntoCircle(bitmap);
        // Null means there was no drawable or a bitmap allocation failed, and the whole draw is
        // skipped, border included.
        if (bitmap == null)
            return;

        // The coordinates below are relative to the centered square. The border circle's radius is
        // radius plus border, so it fills the square; for example, a 90px square with a 10px
        // border gives an image radius of 35 and a 45px border circle.
        canvas.translate(mCircleOffsetX, mCircleOffsetY);
        canvas.drawCircle(
                mCircleRadius + mBorderWidth,
                mCircleRadius + mBorderWidth,
                mCircleRadius + mBorderWidth,
                mBorderPaint);

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void init(Context context, AttributeSet attrs) {

        setDefaultBorderValues();

        if (attrs != null) {

            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvatarView, 0, 0);

            try {
                configureBorderValues(typedArray);
            } finally {
                typedArray.recycle();
            }
        }

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(mBorderColor);

        mMainPaint.setAntiAlias(true);
        mMainPaint.setColor(getResources().getColor(R.color.avatar_default_background));
        // SRC_IN keeps the source only where the destination already has pixels, which is how
        // cutIntoCircle limits the image to the drawn circle.
        mMainPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable == null)
            return null;

        Bitmap bitmap = null;

        try {

            // A new ARGB_8888 bitmap of viewSize by viewSize is created on every draw; an
            // OutOfMemoryError is caught and turned into a null result.
            bitmap = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, mViewSize, mViewSize);
            drawable.draw(canvas);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError on generating bitmap");
            return null;
        }

        return bitmap;
    }

    private Bitmap cutIntoCircle(Bitmap bitmap) {

        Bitmap circle = null;

        if (bitmap == null)
            return null;

        try {

            circle = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);

            // Clears the bitmap to fully transparent so everything outside the mask circle stays
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            // The mask circle shares the border circle's center but is smaller by the border
            // width, so a ring of border color stays visible around the image.
            canvas.drawCircle(
                    (mCircleRadius) + mBorderWidth,
                    (mCircleRadius) + mBorderWidth,
                    mCircleRadius,
                    mBorderPaint);

            // The same rect serves as source and destination, so the bitmap is copied 1:1.
            canvas.drawBitmap(bitmap, mCircleRect, mCircleRect, mMainPaint);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError on generating bitmap");
            return null;
        }
        return circle;
    }

    private void setDefaultBorderValues() {

        mDefaultBorderColor = getResources().getColor(R.color.avatar_default_border);
        mDefaultBorderWidth = getResources().getDimensionPixelSize(R.dimen.avatar_default_border_size);
        mDefaultTextSizePercentage = 60;
    }

    private void configureBorderValues(TypedArray typedArray) {

        mBorderColor = typedArray.getColor(R.styleable.AvatarView_borderColor, mDefaultBorderColor);
        mGivenBorderWidth = typedArray.getDimensionPixelSize(R.styleable.AvatarView_borderWidth, mDefaultBorderWidth);
        mTextSizePercentage = typedArray.getInt(R.styleable.AvatarView_textSizePercentage, mDefaultTextSizePercentage);
    }


    private void saveBasicValues(Canvas canvas) {

        int viewHeight = canvas.getHeight();
        int viewWidth = canvas.getWidth();

        // For example, a 100x80 view gives a size of 80 and offsets of 10 and 0. A given border of
        // 40 is then capped at 26 (80/3), giving a radius of (80-52)/2 = 14.
        mViewSize = Math.min(viewWidth, viewHeight);

        mCircleOffsetX = (viewWidth - mViewSize) / 2;
        mCircleOffsetY = (viewHeight - mViewSize) / 2;

        // The clamp runs before the radius is computed from the border width.
        maximizeAvailableBorderSize();

        mCircleRadius = (mViewSize - (mBorderWidth * 2)) / 2;

        mCircleRect = new Rect(0, 0, mViewSize, mViewSize);

        if (mViewSize != 0)
            mDrawable = getDrawable();
    }

    void maximizeAvailableBorderSize() {

        // Caps the given border at a third of the size, e.g. 90px allows at most 30.
        mBorderWidth = Math.min(mGivenBorderWidth, mViewSize / 3);
    }

    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();
        // Redraws so that a changed drawable state shows on the next onDraw, which reads
        // getDrawable() again.
        invalidate();
    }

    public Store getStore() {
        return mStore;
    }

    /**
     * The Store is only held here for callers; no drawing code reads it.
     */
    public void setStore(Store store) {
        mStore = store;
    }
}
