package atws.shared.activity.detail;

import android.app.Activity;
import android.content.Intent;

import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.ServiceLocator;

import contract.ContractId;

import data.contract.ContractDetails;

/**
 * Opens the contract details screen of a contract.
 */
public final class DetailLauncher {

    private DetailLauncher() {
    }

    /**
     * The details screen of the contract, titled by its symbol until its record comes.
     */
    public static void open(Activity activity, ContractId contractId, String title) {
        ContractDetails contract = new ContractDetails(contractId);
        contract.setSymbol(title);
        Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getContractDetailsClass());
        intent.putExtra("atws.contractdetails.data", new ContractSelectedParcelable(contract));
        activity.startActivity(intent);
    }
}
