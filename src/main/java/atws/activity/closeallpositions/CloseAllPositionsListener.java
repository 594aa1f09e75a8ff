/*
 * Callback that tells a listener when loading starts or finishes.
 */
package atws.activity.closeallpositions;

public interface CloseAllPositionsListener {

    void onLoadingChanged(boolean isLoading);
}
