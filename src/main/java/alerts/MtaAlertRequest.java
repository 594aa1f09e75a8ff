package alerts;

import alert.AlertRequest;

/**
 * Saves the trading assistant's alert.
 */
public class MtaAlertRequest extends AlertRequest {

    @Override
    protected boolean isMta() {
        return true;
    }
}
