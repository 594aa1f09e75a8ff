/*
 * Callback that receives an int code, a string value and a long.
 */
package AlvoVik;

public interface IntStringLongCallback extends ResultListener {

    void onIntStringLong(int code, String value, long data);
}
