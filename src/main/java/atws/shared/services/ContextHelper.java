/*
 * Maps a string to an integer id in a context, and reports whether a context is available.
 */
package atws.shared.services;

import android.content.Context;

public interface ContextHelper {

    int resolveId(String string, Context context);

    boolean isAvailable(Context context);

}
