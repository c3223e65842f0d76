/*
 * Loads fonts from assets by path and keeps each Typeface in a static map, so later calls with the
 * same path return the cached instance.
 */
package app.storage;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private static Map<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String font) {
        if (cache.containsKey(font)) {
            return cache.get(font);
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
        cache.put(font, typeface);
        return typeface;
    }
}
