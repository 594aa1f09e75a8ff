/*
 * Opens a scanner as a clickable list of contract rows on top of OpenScannerLogic. It supplies
 * ScannerListController as the table adapter and sets the toolbar title to the scanner's name.
 * Clicking an available row expands it when it is expandable and collapsed, and otherwise opens
 * contract details for it; clicks on unavailable rows are ignored. An error finishes the hosting
 * activity.
 */
package atws.activity.scanners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import utils.Logger;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivityArgs;
import atws.shared.activity.scanners.OpenScannerLogic;
import atws.shared.activity.scanners.ScannerModel;
import atws.shared.activity.scanners.ScannerTable;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.ServiceLocator;

import data.rows.ContractRow;

public class ScannerListLogic extends OpenScannerLogic {

    @Override
    protected ScannerTable createAdapter(ScannerModel model) {
        return newAdapter(model);
    }

    /**
     * Factory used by createAdapter; the adapter receives the activity, the model and this logic.
     */
    protected ScannerListController newAdapter(ScannerModel model) {
        return new ScannerListController(getActivity(), model, this);
    }

    /**
     * Casts the hosting activity to BaseActivity to reach its toolbar, so this logic needs a
     * BaseActivity host.
     */
    @Override
    protected void configureTable(ActivityArgs args) {
        ((BaseActivity) activity.getActivity()).getToolbar().setTitleText(scanner.getName());
    }

    @Override
    protected void finishWithError() {
        getActivity().finish();
    }

    @Override
    protected AdapterView.OnItemClickListener createClickListener() {
        return new ItemClickListener();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception while handling a click, such as a failed cast, is logged and the click
            // is dropped.
            try {
                final ScannerListController adapter = (ScannerListController) getAdapter();
                ContractRow item = (ContractRow) adapter.getItem(position);
                if (item.getContract().isAvailable()) {
                    // For a collapsed expandable row, the adapter rows are refreshed and the list
                    // is redrawn before the row at the clicked position is toggled.
                    if (item.isExpandable() && !item.isExpanded()) {
                        if (item.isExpanded()) {
                            adapter.updateRows();
                            ScannerListLogic.this.activity.getScreenListView().postInvalidate();
                        } else {
                            adapter.updateRows();
                            ScannerListLogic.this.activity.getScreenListView().postInvalidate();
                            adapter.toggleRow(position);
                        }
                    } else {
                        openContractDetails(item);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void openContractDetails(ContractRow linkRow) {
        // The details screen class comes from the service locator. The row's quote item id is
        // stored in the contract before the contract is wrapped into the parcelable extra, and the
        // result comes back under request code 100.
        Intent intent = new Intent(getActivity(), ServiceLocator.getActivityClassProvider().get());
        linkRow.getContract().setDetails(linkRow.getQuoteItem().getId());
        intent.putExtra("atws.contractdetails.data", new ContractSelectedParcelable(linkRow.getContract()));
        getActivity().startActivityForResult(intent, 100);
    }
}
