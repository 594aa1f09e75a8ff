package atws.shared.activity.detail;

import android.os.Bundle;

import account2.ContractRecord;

/**
 * The contract details screen's panel of the contract's quote rows and trading buttons: brought up to date with the
 * record and the state its prices show in, its own state kept across a screen's restart.
 */
public interface BaseOrderPanel {

    void update(ContractRecord record, int availability);

    void saveState(Bundle outState);
}
