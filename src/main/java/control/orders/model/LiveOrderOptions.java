package control.orders.model;

/**
 * The options of a live orders model.
 */
public class LiveOrderOptions {
    /** The user's precaution option when none is chosen: no precaution prompt is skipped. */
    public static final int defaultOption = 0;
}
