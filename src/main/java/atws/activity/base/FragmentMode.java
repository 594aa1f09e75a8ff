/*
 * Keeps an app-wide choice between single- and multi-fragment layout in a static field. It starts
 * as SINGLE_FRAGMENT and flips on each toggleMode call; only MULTI_FRAGMENT reports itself as
 * multi.
 */
package atws.activity.base;

public enum FragmentMode {
    SINGLE_FRAGMENT,
    MULTI_FRAGMENT {
        @Override
        public boolean isMultiFragment() {
            return true;
        }
    };

    private static FragmentMode currentMode = SINGLE_FRAGMENT;

    public static boolean isMultiFragmentMode() {
        return currentMode.isMultiFragment();
    }

    public static boolean isSingleFragmentMode() {
        return !currentMode.isMultiFragment();
    }

    public static FragmentMode getMode() {
        return currentMode;
    }

    public static void toggleMode() {
        // Toggling twice brings back the starting mode.
        currentMode = currentMode.isMultiFragment() ? SINGLE_FRAGMENT : MULTI_FRAGMENT;
    }

    public boolean isMultiFragment() {
        return false;
    }
}
