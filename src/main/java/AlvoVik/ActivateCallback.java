package AlvoVik;

/**
 * Listener that receives the one-time response computed for a challenge.
 */
public interface ActivateCallback extends ResultListener {

    void onResponse(String response);
}
