// Stand-in for the DecoView library: a view that draws each series as an arc.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private static class Series {
        final SeriesItem item;
        float value;
        boolean visible;

        Series(SeriesItem item) {
            this.item = item;
            value = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    public void deleteAll() {
        series.clear();
        invalidate();
    }

    // Moves the series to the event's value at once (the stand-in does not animate).
    public void addEvent(DecoEvent event) {
        Series s = series.get(event.getIndex());
        s.value = event.getEndPosition();
        s.visible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (Series s : series) {
            inset = Math.max(inset, s.item.getLineWidth() / 2f);
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        for (Series s : series) {
            float range = s.item.getMaxValue() - s.item.getMinValue();
            if (!s.visible || range <= 0) {
                continue;
            }
            float fraction = Math.max(0f, Math.min(1f, (s.value - s.item.getMinValue()) / range));
            paint.setColor(s.item.getColor());
            paint.setStrokeWidth(s.item.getLineWidth());
            canvas.drawArc(oval, -90f, 360f * fraction, false, paint);
        }
    }
}
