package com.quarotec.nana.quarotec_driver;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Keeps the bold or italic style that other spans asked for, faking what the typeface lacks.
     */
    private void apply(TextPaint paint) {
        Typeface old = paint.getTypeface();
        // These are the styles the paint asks for that the new typeface lacks. For example,
        // bold-italic paint (3) over a bold typeface (1) leaves italic (2) to fake.
        int style = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
        if ((style & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((style & Typeface.ITALIC) != 0) {
            // A skew of -0.25 leans the glyphs to the right, as a synthetic italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
