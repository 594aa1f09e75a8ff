/*
 * Callback through which an operation reports its failure as an ErrorCode.
 */
package AlvoVik;

public interface ResultListener {
    void onError(ErrorCode errorCode);
}
