/*
 * Image view that clips its drawing to a rounded rectangle filling the whole view, with a corner
 * radius of 18. Every constructor calls init, so the path exists before the first onDraw.
 */
package com.ellatro.instayar.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RimageView extends AppCompatImageView {
    private RectF rect;
    private Path path;
    private float cornerRadius = 18;

    public RimageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt on each draw so it follows size changes. The radius is in
        // pixels, not dp, so the visible rounding varies with screen density.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());

        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is drawn inside it.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public RimageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RimageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
