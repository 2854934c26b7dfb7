/*
 * setCount stores the text, caches whether anything should show, and asks for a redraw. draw reads
 * that cached flag and sizes the circle and text from the current bounds. Alpha and color filters
 * are applied to both paints, so fading or tinting affects the circle and the text together.
 */
package com.allelor.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A red circle with the count in the top-right corner of the bounds; nothing for "" or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textRect = new Rect();
    private String count = "";
    /**
     * Starts false, so a new badge draws nothing until setCount is given something other than
     * empty or the exact string "0".
     */
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 8sp is converted to pixels, so the text follows the user's font-scale setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) return;
        Rect bounds = getBounds();
        // The radius is a quarter of the larger side. For 48x40 bounds that gives radius 12, and
        // the center sits 12 px in from the right edge and 12 px down from the top.
        float radius = Math.max(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // getTextBounds gives the text's ink height. Moving the baseline down by half of it
        // centers the text vertically on the circle, and CENTER alignment centers it horizontally.
        canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    public void setCount(String count) {
        this.count = count == null ? "" : count;
        // A null count is stored as empty, so draw and getTextBounds never get null. Only the
        // exact text "0" is hidden, so "00" would still show.
        willDraw = !this.count.isEmpty() && !this.count.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
