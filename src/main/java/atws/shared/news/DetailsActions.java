package atws.shared.news;

import android.content.Intent;

import atws.shared.services.ServiceLocator;
import contract.ContractId;
import model.ContractAction;

/**
 * What a related contract's action opens: its details, or the order screen on that side.
 */
public final class DetailsActions {

    private DetailsActions() {
    }

    public static void perform(ContractAction action, ContractId conid, DetailsHost host) {
        if (conid == null || host.getActivity() == null) {
            return;
        }
        Intent intent;
        if (action == ContractAction.DETAILS) {
            intent = new Intent(host.getActivity(), ServiceLocator.getActivityClassProvider().getContractDetailsClass());
        } else {
            intent = new Intent(host.getActivity(), ServiceLocator.getActivityClassProvider().getOrderEditClass());
            intent.putExtra("atws.activity.transaction.side", action == ContractAction.BUY ? 'B' : 'S');
        }
        intent.putExtra("atws.activity.conidExchange", conid.getFullId());
        host.getActivity().startActivity(intent);
    }
}
