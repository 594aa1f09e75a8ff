/*
 * Callback with one method that receives a single string result.
 */
package AlvoVik;

public interface StringCallback2 extends ResultListener {

    void onString(String data);
}
