package chart;

import common.RequestMode;
import utils.FixGroup;

/**
 * A chart request: its kind (mode), the filter that narrows the symbols it shows, and what the chart settings
 * ask for: the account, the price source, the time period or the bar size, the volumes, annotations and studies
 * drawn with it, whether hours outside the regular trading hours count, and whether it keeps updating.
 */
public class ChartData {
    private ChartPainter m_kind;
    private String m_filter;
    private String m_accountId;
    private String m_source;
    private String m_period;
    private String m_barSize;
    private String[] m_volumes;
    private String[] m_annotations;
    private FixGroup m_studies;
    private boolean m_outsideRth;
    private boolean m_subscribe;
    private RequestMode m_requestMode = RequestMode.NONE;

    protected ChartData() {
        this(ChartPainter.DEFAULT, null);
    }

    public ChartData(ChartPainter kind, String filter) {
        m_kind = kind;
        m_filter = filter;
    }

    public ChartData(String accountId, String source, String period, String barSize, ChartPainter mode, String[] volumes,
                     String[] annotations, FixGroup studies, boolean outsideRth, boolean subscribe, RequestMode requestMode) {
        this(mode, null);
        m_accountId = accountId;
        m_source = source;
        m_period = period;
        m_barSize = barSize;
        m_volumes = volumes;
        m_annotations = annotations;
        m_studies = studies;
        m_outsideRth = outsideRth;
        m_subscribe = subscribe;
        m_requestMode = requestMode;
    }

    public ChartPainter getKind() {
        return getMode();
    }

    public ChartPainter getMode() {
        return m_kind;
    }

    public String getFilter() {
        return m_filter;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public String getSource() {
        return m_source;
    }

    public String getPeriod() {
        return m_period;
    }

    public String getBarSize() {
        return m_barSize;
    }

    public String[] getVolumes() {
        return m_volumes;
    }

    public String[] getAnnotations() {
        return m_annotations;
    }

    public FixGroup getStudies() {
        return m_studies;
    }

    public boolean isOutsideRth() {
        return m_outsideRth;
    }

    public boolean isSubscribe() {
        return m_subscribe;
    }

    public RequestMode getRequestMode() {
        return m_requestMode;
    }
}
