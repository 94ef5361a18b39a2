// Shim: android.support.v4.content.ContextCompat under the shrunk name the code was compiled against.
package android.support.v4.c;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

public final class a_2 {
    /** getColorStateList(context, id) */
    public static ColorStateList b(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }
}
