/*
 * Checked exception that carries no fields or message of its own.
 */
package atws.shared.activity.closeallpositions;

public class NoLimitPriceException extends Exception {
}
