/*
 * Text span that draws with a given Typeface and color. It imitates bold or italic when the
 * current paint style asks for it but the new typeface lacks it. Measurement applies only the
 * typeface, so widths match what is drawn, while color is applied only when drawing.
 */
package com.ellatro.instayar.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    private final int color;
    public StyledTypefaceSpan(final String family, final Typeface typeface, int color) {
        super(family);
        this.typeface = typeface;
        this.color = color;
    }

    private static void applyTypeface(final Paint paint, final Typeface newTypeface) {
        final Typeface old = paint.getTypeface();
        final int oldStyle = old == null ? 0 : old.getStyle();
        // fake holds the style bits present in the old style but missing from the new typeface.
        // Example: an old BOLD_ITALIC (3) with a new ITALIC (2) gives 3 & ~2 = 1, so bold is
        // faked. A skew of -0.25 slants the text to the right.
        final int fake = oldStyle & ~newTypeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(newTypeface);
    }

    @Override
    public int getSpanTypeId() {
        return super.getSpanTypeId();
    }

    // update the paint with the typeface and color.
    @Override
    public void updateDrawState(final TextPaint paint) {
        applyTypeface(paint, typeface);
        paint.setColor(color);
    }

    // updated the typeface when measuring the text for properties like text padding or alignment.
    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
