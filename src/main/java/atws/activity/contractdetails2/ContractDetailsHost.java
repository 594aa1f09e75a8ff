/*
 * Defines what contract-details views ask of the screen hosting them: the subscription and
 * contract record, Android activity services such as views, fragments, the inflater and resume
 * state, and actions to refresh, show an order dialog or open leg details.
 */
package atws.activity.contractdetails2;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import account2.ContractRecord;

import positions.PositionItem;

public interface ContractDetailsHost {
    ContractDetailsSubscription getSubscription();

    Activity getActivity();
    
    void refreshAll();

    ContractRecord getContract();

    void refreshDetails();

    void showOrderDialog(char side, boolean isCombo, PositionItem item);

    void openLegsDetails();

    View findViewById(int id);

    boolean isResumed();

    FragmentManager getSupportFragmentManager();

    LayoutInflater getLayoutInflater();

}
