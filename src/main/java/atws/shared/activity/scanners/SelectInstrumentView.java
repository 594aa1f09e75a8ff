package atws.shared.activity.scanners;

import android.app.Activity;

/**
 * The screen that picks a new scanner's instrument.
 */
public interface SelectInstrumentView {
    Activity getContractView();
}
