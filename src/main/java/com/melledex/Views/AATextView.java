/*
 * A TextView that chooses its font from the language and style attributes of Styleable.AATextView.
 * Each constructor given an AttributeSet reads both values before calling applyTypeface and then
 * recycles the TypedArray. Without attributes both fields stay null, which selects
 * yekan_medium.ttf. Fonts are loaded by file name via TypefaceCache.loadTypeface, with the same
 * mapping as the matching edit-text widget.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.storage.TypefaceCache;
import app.util.Styleable;

public class AATextView extends AppCompatTextView{

    private String language;
    private String style;




    /**
     * Selects a font file from language and style. For "pe" there are eight style names plus the
     * null case, and for "en" only "bold", "light" and null. Any other language, or an unlisted
     * style such as "pe" with "italic", leaves the current typeface unchanged.
     */
    private void applyTypeface(){
        // Returns before loading any font when drawn in the layout editor.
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
                // Null style for English gives the light Roboto face, not the medium one used for
                // "pe".
                if (this.style == null)
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_light.ttf"));
                else if ("bold".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_bold.ttf"));
                else if ("light".equals(this.style))
                    setTypeface(TypefaceCache.loadTypeface(getContext(), "roboto_light.ttf"));
            }
        }else setTypeface(TypefaceCache.loadTypeface(getContext(),"yekan_medium.ttf"));

    }

    public AATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults of 0 mean only attrs and the theme supply values.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AATextView, 0, 0);
        // Null when the attribute is missing, which leads to the yekan_medium.ttf fallback.
        this.language = a.getString(Styleable.AATextView_language);
        this.style = a.getString(Styleable.AATextView_style);
        applyTypeface();
        // Recycling must follow the reads because the array cannot be read once recycled.
        a.recycle();

    }

    public AATextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is the default style attribute, so a theme style can supply both values.
        TypedArray a=context.obtainStyledAttributes(attrs,
                Styleable.AATextView, defStyle, 0);
        this.language = a.getString(Styleable.AATextView_language);
        this.style = a.getString(Styleable.AATextView_style);
        applyTypeface();
        a.recycle();
    }

    public AATextView(Context context) {
        // language and style remain null here, so applyTypeface sets yekan_medium.ttf.
        super(context);
        applyTypeface();
    }
}
