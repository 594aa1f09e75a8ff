package common;

/**
 * The app's debug switch (set at the start).
 */
public class DebugFlags {
    public static boolean enabled;
}
