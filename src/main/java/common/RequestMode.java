package common;

/**
 * How a chart request is made.
 */
public enum RequestMode {
    NONE
}
