package atws.shared.activity.base;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import atws.shared.chart.ChartPaintData;
import atws.shared.chart.ChartPainter;
import atws.shared.chart.ChartSurface;
import chart.ChartData;
import command.Command;
import common.RequestMode;
import contract.ContractId;
import account2.ContractRecord;
import account2.Control;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * The keyed subscription of a contract screen: the key is the contract, the record its data. While
 * subscribed its page is told of each change (onUpdate); with updateOnBind a screen that binds
 * is brought up to date at once. As a screen's content it keeps the records its parts share and the chart's
 * current request, asks the trading server for the chart (message "CH": the contract in CONIDEX, the request as
 * JSON in JSON_DATA) and has the reply (a charting.ChartData) painted on the screen's chart surface.
 */
public class ActivitySubscriptionImpl<T extends Activity> extends KeyedSubscription<T, ContractId, ContractRecord>
        implements BaseActivityContent<T> {

    private final PageType<?> m_owner;
    private final boolean m_updateOnBind;
    private T m_activity;
    private final Map<String, ContractRecord> m_records = new LinkedHashMap<>();
    private ChartData m_request;
    /** The chart drawn of the current request. */
    private charting.ChartData m_data;
    private final List<Runnable> m_readyListeners = new CopyOnWriteArrayList<>();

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

    /**
     * Asks the server for the chart of the current request (made from the contract's record when there is none yet)
     * once the screen's chart surface has a size; the reply to the request still current is painted on the surface.
     */
    @Override
    public void requestChart() {
        requestChart(null);
    }

    /** As requestChart; with the chart drawn, its older bars are asked for (a pan back) and added to it. */
    private void requestChart(final charting.ChartData panned) {
        Object record = getRecord();
        if (m_request == null && record instanceof ContractRecord) {
            update(null, (ContractRecord) record);
        }
        final ChartData request = m_request;
        final ChartSurface surface = m_activity instanceof Listener ? (ChartSurface) ((Listener) m_activity).getChartSurface() : null;
        if (request == null || !(record instanceof ContractRecord) || surface == null || surface.getWidth() <= 0) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("period", request.getPeriod()).put("barSize", request.getBarSize()).put("source", request.getSource())
                    .put("outsideRth", request.isOutsideRth()).put("mode", request.getMode() != null ? request.getMode().getKey() : null);
            if (panned != null) {
                json.put("pan", true).put("end", panned.getTicks().get(0).getTime());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FixMessageBuffer message = new FixMessageBuffer("CH");
        message.add(FixTags.CONIDEX.create(((ContractRecord) record).getConidEx()));
        message.add(FixTags.JSON_DATA.create(json.toString()));
        Control.getInstance().send(message, new Command() {
            @Override
            public void onMessage(FeaturesMessage reply) {
                if (request != m_request || (panned != null && panned != m_data)) {
                    return;
                }
                String error = FixTags.ERROR_TEXT.get(reply.getFields());
                if (error != null) {
                    surface.updateSymbol(error, new charting.ChartData(""));
                    return;
                }
                try {
                    JSONObject chart = new JSONObject(FixTags.JSON_DATA.get(reply.getFields()));
                    if (panned != null) {
                        panned.update(chart);
                    }
                    final charting.ChartData data = panned != null ? panned : charting.ChartData.fromReply(chart);
                    m_data = data;
                    // the chart view paints it as it is drawn, with the user's drag
                    surface.updateData(data, new ChartPaintData.Full(new ChartPainter(data, false), true, true, true));
                } catch (JSONException e) {
                    surface.updateSymbol(e.getMessage(), new charting.ChartData(""));
                    return;
                }
                for (Runnable listener : m_readyListeners) {
                    listener.run();
                }
            }
        });
    }

    /** The listener runs each time a reply to the chart's request came and is painted. */
    @Override
    public void addOnReadyListener(Runnable listener) {
        m_readyListeners.add(listener);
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

    /** The chart view was dragged past its oldest bar: the older bars are asked for while the server has more. */
    @Override
    public void reset() {
        charting.ChartData data = m_data;
        requestChart(data != null && data.hasMoreData() && data.getTicks().size() > 0 ? data : null);
    }
}
