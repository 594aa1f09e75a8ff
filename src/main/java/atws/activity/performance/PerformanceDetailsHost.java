package atws.activity.performance;

/**
 * Activity that provides the performance details wrapper to the subscription.
 */
public interface PerformanceDetailsHost {
    PerformanceDetailsWebViewWrapper getWrapper();

    void onSubscriptionStopped();
}
