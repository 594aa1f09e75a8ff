package atws.shared.util;

import platform.Platform;

/**
 * The core's platform on Android.
 */
public class AndroidPlatform extends Platform {
}
