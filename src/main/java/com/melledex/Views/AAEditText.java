/*
 * An AppCompatEditText whose typeface comes from two XML attributes, language and style, read
 * through the Styleable.AATextView attribute set. The constructors that take attributes read both
 * strings, apply the typeface, then recycle the TypedArray. The context-only constructor leaves
 * both null, so it falls back to yekan_medium.ttf. Every font is fetched by file name through
 * TypefaceCache.loadTypeface.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.storage.TypefaceCache;
import app.util.Styleable;

public class AAEditText extends AppCompatEditText{

    private String language;
    private String style;




    /**
     * Maps the language and style pair to a font file: a null language gives yekan_medium.ttf,
     * "pe" with a null style also gives yekan_medium.ttf, and "en" with a null style gives
     * roboto_light.ttf. A pair not listed, such as "en" with "medium", sets nothing and keeps the
     * inherited typeface.
     */
    private void applyTypeface(){

        // In the layout editor preview no typeface is set, so the preview shows the default font.
        if (isInEditMode()) return;

        if (this.language!=null) {
            if (this.language.equals("pe")) {
                if (this.style == null) {
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_medium.ttf"));
                } else if ("bold".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_bold.ttf"));
                else if ("light".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_light.ttf"));
                else if ("medium".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_medium.ttf"));
                else if ("lightfa".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_light_fa.ttf"));
                else if ("mediumfa".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_medium_fa.ttf"));
                else if ("boldfa".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "yekan_bold_fa.ttf"));
                else if ("sansbold".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "sans_bold.ttf"));
            } else if (this.language.equals("en")) {
                if (this.style == null)
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_light.ttf"));
                else if ("bold".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_bold.ttf"));
                else if ("light".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_light.ttf"));
            }
        }
        else setTypeface(TypefaceCache.loadTypeface(getContext(),"yekan_medium.ttf"));

    }

    public AAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With both default-style arguments 0, the values come only from attrs and the current
        // theme.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AATextView, 0, 0);
        // getString yields null when the attribute is absent, which applyTypeface handles as its
        // fallback case.
        this.language = a.getString(Styleable.AATextView_language);
        this.style = a.getString(Styleable.AATextView_style);
        applyTypeface();
        // Recycled only after both strings are read; the TypedArray must not be used afterwards.
        a.recycle();
    }

    public AAEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing defStyle lets a style named by that theme attribute also supply language and
        // style.
        TypedArray a=context.obtainStyledAttributes(attrs,
                Styleable.AATextView, defStyle, 0);
        this.language = a.getString(Styleable.AATextView_language);
        this.style = a.getString(Styleable.AATextView_style);
        applyTypeface();
        a.recycle();
    }

    public AAEditText(Context context) {
        // No attribute set here, so language and style stay null and the fallback font applies.
        super(context);
        applyTypeface();
    }
}
