/*
 * Resolves colour state lists and drawables by resource id, with drawables handed to
 * AppCompatDrawableManager. Below API 23, colour lookup runs cache, then inflation, then
 * ContextCompat, in that order. The cache maps each Context to a SparseArray of results keyed by
 * resource id, and each result is tagged with the Configuration it was made under. Every cache
 * access holds cacheLock. Inflation first asks isColorInt, which uses a per-thread TypedValue,
 * whether the id is a plain colour value or a colour state list XML file.
 */
package android.support.v7.d.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {

    /**
     * Each thread gets its own scratch TypedValue, so isColorInt can reuse it without taking a
     * lock; getValue overwrites it on every call.
     */
    private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();

    /**
     * Weak keys let a context that is no longer referenced elsewhere drop out of the cache
     * together with all its lists.
     */
    private static final WeakHashMap<Context, SparseArray<CachedColors>> cache = new WeakHashMap<>(0);
    /**
     * WeakHashMap and SparseArray are not thread-safe, so both addToCache and
     * getCachedColorStateList hold this lock for their whole read or write.
     */
    private static final Object cacheLock = new Object();

    /**
     * A cached list counts only while the context's current Configuration equals the one stored
     * beside it.
     */
    private static class CachedColors {
        final ColorStateList colors;
        final Configuration configuration;

        CachedColors(ColorStateList colorStateList, Configuration configuration) {
            this.colors = colorStateList;
            this.configuration = configuration;
        }
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        // From M on, the framework resolves themed colour state lists itself, so the cache is
        // skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(i);
        }
        ColorStateList colorStateList = getCachedColorStateList(context, i);
        if (colorStateList != null) {
            return colorStateList;
        }
        // Null here means the id is a plain colour or parsing failed; either way ContextCompat
        // handles it below and nothing is cached.
        colorStateList = inflateColorStateList(context, i);
        if (colorStateList != null) {
            addToCache(context, i, colorStateList);
            return colorStateList;
        }
        return ContextCompat.getColorStateList(context, i);
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValues.get();
        if (typedValue != null) {
            return typedValue;
        }
        typedValue = new TypedValue();
        typedValues.set(typedValue);
        return typedValue;
    }

    private static void addToCache(Context context, int i, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<CachedColors> sparseArray = cache.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                cache.put(context, sparseArray);
            }
            // A second list for the same id replaces the first, so each id keeps at most one entry
            // per context.
            sparseArray.append(i, new CachedColors(colorStateList, context.getResources().getConfiguration()));
        }
    }

    public static Drawable getDrawable(Context context, int i) {
        return AppCompatDrawableManager.get().getDrawable(context, i);
    }

    private static ColorStateList inflateColorStateList(Context context, int i) {
        ColorStateList colorStateList = null;
        // A colour int resource has no XML behind it, so calling getXml on it is skipped.
        if (!isColorInt(context, i)) {
            Resources resources = context.getResources();
            XmlResourceParser xml = resources.getXml(i);
            try {
                colorStateList = ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        return colorStateList;
    }

    private static ColorStateList getCachedColorStateList(Context context, int i) {
        synchronized (cacheLock) {
            SparseArray<CachedColors> sparseArray = cache.get(context);
            if (sparseArray == null || sparseArray.size() <= 0) {
                return null;
            }
            CachedColors entry = sparseArray.get(i);
            if (entry != null) {
                // After a rotation or locale change the configurations differ, so the stale entry
                // is removed and the caller inflates and caches again.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colors;
                }
                sparseArray.remove(i);
            }
            return null;
        }
    }

    private static boolean isColorInt(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // Passing true follows references, so an alias that ends at a colour value still counts as
        // a colour int.
        resources.getValue(i, typedValue, true);
        return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
