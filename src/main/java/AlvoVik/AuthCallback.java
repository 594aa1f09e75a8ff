package AlvoVik;

import java.util.ArrayList;

/**
 * Listener for a second factor answer; on success it gets the user's phones (null for a silent check).
 */
public interface AuthCallback extends ResultListener {

    void onSuccess(ArrayList<AuthDevice> availableMethods);
}
