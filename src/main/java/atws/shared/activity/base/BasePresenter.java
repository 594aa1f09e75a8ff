package atws.shared.activity.base;

import android.app.Activity;

/**
 * A screen's page that hosts the content its parts share: the keyed subscription the page creates (a chart
 * screen's chart content among them).
 */
public class BasePresenter<T extends Activity> extends BaseSubscription<T> implements BaseHost {

    public BasePresenter(BaseActivityType type) {
        super(type);
    }

    /**
     * The page's keyed subscription, made on first use.
     */
    @Override
    public Object getContent() {
        return currentSubscription();
    }

    /**
     * The content's chart part, or null when the content keeps no chart.
     */
    @Override
    public ChartHost getChartHost() {
        Object content = getContent();
        return content instanceof ChartHost ? (ChartHost) content : null;
    }
}
