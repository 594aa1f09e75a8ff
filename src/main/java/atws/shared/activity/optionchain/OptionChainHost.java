package atws.shared.activity.optionchain;

/**
 * The option chain screen's page, as the app's services give it.
 */
public interface OptionChainHost {
}
