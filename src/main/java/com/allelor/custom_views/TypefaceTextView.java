/*
 * A TextView that takes its typeface from a font asset path given in its styled attribute. Each
 * loaded Typeface is cached by path in a static map shared by all instances, so repeated uses of
 * one font load the asset once.
 */
package com.allelor.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allelor.kpgov.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {

    private static Map<String, Typeface> mTypefaces;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        // In the layout editor preview, asset loading is skipped and the default typeface stays.
        if (isInEditMode()) {
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        if (a != null) {
            // Index 0 is the first attribute of the styleable; if it is absent the result is null
            // and the default typeface is kept.
            final String typefaceAssetPath = a.getString(0);
            if (typefaceAssetPath != null) {
                Typeface typeface = null;

                if (mTypefaces.containsKey(typefaceAssetPath)) {
                    typeface = mTypefaces.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                    mTypefaces.put(typefaceAssetPath, typeface);
                }

                setTypeface(typeface);
            }
            // Returns the TypedArray to the system for reuse; it must come after the attribute has
            // been read.
            a.recycle();
        }
    }
}
