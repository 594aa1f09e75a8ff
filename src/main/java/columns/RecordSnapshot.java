package columns;

/**
 * What a record is subscribed for: its id, its contract key, the encoded columns, the rank (only
 * when the rank column is asked for) and the listeners' pp.
 */
public class RecordSnapshot {
    private final String m_recordId;
    private final String m_key;
    private final String m_columns;
    private final Integer m_rank;
    private final String m_pp;

    public RecordSnapshot(String recordId, String key, String columns, Integer rank, String pp) {
        m_recordId = recordId;
        m_key = key;
        m_columns = columns;
        m_rank = rank;
        m_pp = pp;
    }

    public String getRecordId() {
        return m_recordId;
    }

    public String getKey() {
        return m_key;
    }

    public String getColumns() {
        return m_columns;
    }

    public Integer getRank() {
        return m_rank;
    }

    public String getPp() {
        return m_pp;
    }
}
