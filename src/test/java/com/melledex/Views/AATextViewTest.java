/*
 * Checks that AATextView and AAEditText choose their font from the language and style attributes
 * they are built with. The comparison is by identity with assertSame, so it holds only if
 * TypefaceCache returns the same Typeface object for the same file name.
 */
package com.melledex.Views;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import org.robolectric.RuntimeEnvironment;

import com.ellatro.instayar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.storage.TypefaceCache;

@RunWith(RobolectricTestRunner.class)
public class AATextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an AttributeSet holding only the attributes given. A null argument leaves that
     * attribute out.
     */
    private AttributeSet attrs(String language, String style) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        if (language != null) builder.addAttribute(R.attr.language, language);
        if (style != null) builder.addAttribute(R.attr.style, style);
        return builder.build();
    }

    @Test
    public void fontFollowsLanguageAndStyle() {
        assertSame(TypefaceCache.loadTypeface(context, "yekan_bold.ttf"),
                new AATextView(context, attrs("pe", "bold")).getTypeface());
        assertSame(TypefaceCache.loadTypeface(context, "yekan_light_fa.ttf"),
                new AATextView(context, attrs("pe", "lightfa")).getTypeface());
        // English with no style is expected to give roboto_light, and a view built with no
        // attributes at all gives yekan_medium.
        assertSame(TypefaceCache.loadTypeface(context, "roboto_light.ttf"),
                new AATextView(context, attrs("en", null)).getTypeface());
        assertSame(TypefaceCache.loadTypeface(context, "yekan_medium.ttf"),
                new AATextView(context).getTypeface());
        assertSame(TypefaceCache.loadTypeface(context, "sans_bold.ttf"),
                new AAEditText(context, attrs("pe", "sansbold")).getTypeface());
    }
}
