/*
 * Stand-in for AndroidX ContextCompat (not served by the registries here): getColor through the
 * framework's Context.getColor.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
