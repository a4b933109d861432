/*
 * Draws a filled rectangle over the drawable's bounds in the chosen colour, grey by default, and
 * centres the upper-cased first letter of a name over it. setAlpha and setColorFilter act on both
 * paints together.
 */
package com.melvabex.orderalert.library.views.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Shown while an avatar image loads or when there is none: the name's first letter in white on a
 * filled background.
 */
public class AvatarPlaceholder extends Drawable {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.GRAY;
    private static final float TEXT_SIZE_PERCENTAGE = 0.6f;

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint();
    private final String mInitial;

    public AvatarPlaceholder(String name) {
        this(name, DEFAULT_BACKGROUND_COLOR);
    }

    /**
     * A null or empty name shows no letter.
     */
    public AvatarPlaceholder(String name, int backgroundColor) {
        // Trimming first keeps leading spaces out, so "  anna" gives "A"; the upper-casing follows
        // the device's default locale.
        mInitial = name == null || name.trim().isEmpty()
                ? "" : name.trim().substring(0, 1).toUpperCase(Locale.getDefault());

        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mBackgroundPaint);

        // The letter is centred on both axes; its size follows the smaller side.
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) * TEXT_SIZE_PERCENTAGE);
        // Ascent is negative and descent positive, so half their sum is how far the glyph middle
        // sits from the baseline. With ascent -30 and descent 8 that is -11, and the baseline
        // lands 11 px below the centre.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mInitial, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because setAlpha can make both paints see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
