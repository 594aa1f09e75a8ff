/*
 * Callback that receives a success flag and an extra string result.
 */
package AlvoVik;

public interface BooleanStringCallback extends ResultListener {

    void onBooleanString(boolean success, String extra);
}
