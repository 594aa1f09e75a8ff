package alerts;

import alert.AlertCallback;

/**
 * Told when the trading assistant's alert was loaded or saved, or when that failed.
 */
public interface MtaAlertCallback extends AlertCallback {
}
