package data.rows;

/**
 * A table row with the data it shows (V), kept under its key (K).
 */
public interface DataRow<V, K> {
    V getData();
}
