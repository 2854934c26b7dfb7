/*
 * A text span that forces one Typeface for both drawing and measuring, so measured widths match
 * what is drawn. Any bold or italic style the paint's previous typeface had, but the new one
 * lacks, is imitated with fake bold or skew.
 */
package com.allelor.custom_views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    private static void apply(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // Keeps the style bits present in the old typeface but missing from the new one. For
        // example, an old BOLD_ITALIC over a plain typeface leaves both bits set, so fake bold is
        // turned on and the text is skewed by -0.25.
        int fake = (old == null ? 0 : old.getStyle()) & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }
}
