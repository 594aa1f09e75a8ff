/*
 * Tests the Resources configuration. The result is true when the screen size category is above
 * large and c_2.a() holds, or when c_2.b() holds, the size is at most large and the smallest width
 * is at least 600dp. Null resources give false.
 */
package com.google.android.gms.a;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class b_2 {

    public static boolean a(Resources resources) {
        boolean z = false;
        if (resources != null) {
            boolean min = (resources.getConfiguration().screenLayout & 0xf) > 3;
            if (!(!c_2.a() || !min)) {
                z = true;
            } else if (b(resources)) {
                z = true;
            }
        }
        return z;
    }

    private static boolean b(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        return c_2.b() && (configuration.screenLayout & 0xf) <= 3 && configuration.smallestScreenWidthDp >= 600;
    }

}
