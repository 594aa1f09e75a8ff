package account2;

/**
 * Hears the symbols of the rows a session lists.
 */
public interface SymbolSink {
    void onSymbol(String symbol);
}
