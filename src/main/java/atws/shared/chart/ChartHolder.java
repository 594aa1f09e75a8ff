/*
 * Exposes a slot for the chart's quote listener, plus the owning activity content and host.
 */
package atws.shared.chart;

import atws.shared.activity.base.BaseActivityContent;
import atws.shared.activity.base.BaseHost;
import atws.shared.quotes.QuoteListener;

public interface ChartHolder {

    void setSubscription(QuoteListener subscription);

    QuoteListener getSubscription();

    BaseActivityContent getBaseActivityContent();

    BaseHost getBaseHost();
}
