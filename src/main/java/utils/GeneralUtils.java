package utils;

/**
 * The log and its text checks under the name some callers use; see Logger.
 */
public class GeneralUtils extends Logger {
}
