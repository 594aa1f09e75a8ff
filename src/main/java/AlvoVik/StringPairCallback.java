/*
 * Callback with one method that receives two strings at once.
 */
package AlvoVik;

public interface StringPairCallback extends ResultListener {

    void onStringPair(String first, String second);
}
