package atws.shared.activity.base;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import chart.ChartData;
import common.RequestMode;
import contract.ContractId;
import account2.ContractRecord;

/**
 * The keyed subscription of a contract screen: the key is the contract, the record its data. While
 * subscribed its page is told of each change (onUpdate); with updateOnBind a screen that binds
 * is brought up to date at once. As a screen's content it keeps the records its parts share and the chart's
 * current request (the trading server answers no chart requests here, so no chart data comes).
 */
public class ActivitySubscriptionImpl<T extends Activity> extends KeyedSubscription<T, ContractId, ContractRecord>
        implements BaseActivityContent<T> {

    private final PageType<?> m_owner;
    private final boolean m_updateOnBind;
    private T m_activity;
    private final Map<String, ContractRecord> m_records = new LinkedHashMap<>();
    private ChartData m_request;

    public ActivitySubscriptionImpl(PageType<?> owner, boolean updateOnBind) {
        m_owner = owner;
        m_updateOnBind = updateOnBind;
    }

    public T getActivity() {
        return m_activity;
    }

    @Override
    public void bindActivity(T activity) {
        m_activity = activity;
        if (m_updateOnBind && isSubscribed()) {
            m_owner.onUpdate();
        }
    }

    @Override
    public void unbindActivity(T activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    @Override
    protected void doSubscribe() {
        m_owner.onUpdate();
    }

    @Override
    protected void doUnsubscribe(ContractId oldKey) {
    }

    @Override
    public void addRecord(String key, ContractRecord record) {
        m_records.put(key, record);
    }

    /** The first record added: the contract the chart shows. */
    @Override
    public Object getRecord() {
        return m_records.isEmpty() ? null : m_records.values().iterator().next();
    }

    @Override
    public void updateLayout() {
        if (m_activity != null) {
            m_activity.getWindow().getDecorView().requestLayout();
        }
    }

    @Override
    public ChartData getChartData() {
        return m_request;
    }

    @Override
    public ChartData getCurrentRequest() {
        return m_request;
    }

    @Override
    public void update(ChartData request, ContractRecord record) {
        String key = record.getSettingsKey();
        chart.SettingsChangeListener settings = record.getChartSettings();
        m_request = new ChartData(record.getAccountId(), settings.getDefaultSource(key),
                request != null && request.getPeriod() != null ? request.getPeriod() : settings.getDefaultPeriod(key),
                request != null ? request.getBarSize() : null, request != null ? request.getMode() : chart.ChartPainter.DEFAULT,
                request != null ? request.getVolumes() : null, request != null ? request.getAnnotations() : null,
                ChartHost.getStudiesConfig(key), request != null && request.isOutsideRth(), request == null || request.isSubscribe(),
                RequestMode.NONE);
    }

    @Override
    public void updateRequest(ChartData request, boolean subscribe) {
        m_request = request;
        requestChart();
    }

    /** The request stays the current one; the trading server has no chart requests, so nothing is sent. */
    @Override
    public void requestChart() {
    }

    /** No chart is drawn from a reply here, so the chart is never ready. */
    @Override
    public void addOnReadyListener(Runnable listener) {
    }

    /** A period tab was picked: the chart is asked for that period. */
    @Override
    public void selectSymbol(String symbol) {
        ChartData r = m_request;
        if (r != null) {
            updateRequest(new ChartData(r.getAccountId(), r.getSource(), symbol, r.getBarSize(), r.getMode(), r.getVolumes(),
                    r.getAnnotations(), r.getStudies(), r.isOutsideRth(), r.isSubscribe(), r.getRequestMode()), r.isSubscribe());
        }
    }

    @Override
    public void reset() {
        requestChart();
    }
}
