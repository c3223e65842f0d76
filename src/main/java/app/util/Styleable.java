package app.util;

import com.ellatro.instayar.R;

/**
 * The AATextView attributes (res/values/attrs.xml) that AATextView and AAEditText read.
 */
public final class Styleable {
    public static final int[] AATextView = R.styleable.AATextView;
    public static final int AATextView_language = R.styleable.AATextView_language;
    public static final int AATextView_style = R.styleable.AATextView_style;
}
