/*
 * Holds the trades page's state: the TradesDataModel, the current column filter and the selection
 * holder read by the adapter. The model reads its column set from the filter field. It posts work
 * to the attached activity's UI thread, or to the platform when no activity is attached, and shows
 * errors as a dialog only while an activity exists. subscribe starts loading before the base
 * subscription, and unsubscribe stops it after the base, while attaching an activity also attaches
 * the model. The page tab listener requests the base columns with the secondary filter ids added
 * and the primary ones removed, computed once and cached.
 */
package atws.activity.trades;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import utils.Logger;

import atws.app.R;
import atws.app.SubscriptionManager;
import atws.app.TwsPlatform;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.host.ActivityTitleHolder;

import rowdata.key.RowKey;

import contract.ContractId;

import data.model.trades.TradesDataModel;

import columns.ColumnIds;
import columns.ColumnSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradesSubscription extends ActivitySubscription {

    /**
     * Removed from the requested column set by the subscription helper below.
     */
    private static final List<Integer> primaryFilterIds = new ArrayList<Integer>(Arrays.asList(
            new Integer[]{
                    ColumnIds.PRIMARY_FILTER_1,
                    ColumnIds.PRIMARY_FILTER_2,
                    ColumnIds.PRIMARY_FILTER_3,
                    ColumnIds.PRIMARY_FILTER_4
            }));

    /**
     * Added to the requested column set by the subscription helper below.
     */
    private static final List<Integer> secondaryFilterIds = new ArrayList<Integer>(Arrays.asList(
            new Integer[]{
                    ColumnIds.SECONDARY_FILTER_1,
                    ColumnIds.SECONDARY_FILTER_2
            }));

    @Override
    protected void onAttach(final Activity activity) {
        // The cast requires the attached activity to be a TradesActivity, otherwise it throws
        // ClassCastException.
        attachActivity((TradesActivity) activity);
    }

    /**
     * Replaced wholesale by updateFilter; the model reads whichever set is current through
     * getColumnSet.
     */
    protected ColumnSet filter = new ColumnSet();

    private final ActivityTitleHolder selectionModel = new ActivityTitleHolder();

    private TradesDataModel tableModel = new TradesDataModel() {
        @Override
        protected ColumnSet getColumnSet() {
            return filter;
        }

        @Override
        protected void postOnUi(Runnable r) {
            final TradesActivity activity = (TradesActivity) getActivity();
            if (activity == null) {
                // Without an activity the runnable is handed to TwsPlatform.runWhenReady instead
                // of running immediately.
                TwsPlatform.runWhenReady(r);
            } else {
                activity.runOnUiThread(r);
            }
        }

        @Override
        protected void showError(String error) {
            // Errors that arrive while no activity is attached are not shown.
            final TradesActivity activity = (TradesActivity) getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(error)
                        .setPositiveButton(R.string.CLOSE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }
    };

    public TradesSubscription(PageType.BaseActivityType pageType) {
        super(pageType);

        tableModel.setOnChanged(new Runnable() {
            @Override
            public void run() {
                Logger.debug("TradesDataModel.TableChanged");
                TradesActivity activity = (TradesActivity) getActivity();
                if (activity != null) {
                    activity.getContractView();
                }
            }
        });

        SubscriptionManager.register(this);
    }

    public TradesDataModel getTableModel() {
        return tableModel;
    }

    public PageTabListener<TradesActivity> getHost() {
        return (PageTabListener<TradesActivity>) getPageTab();
    }

    public ActivityTitleHolder getSelectionModel() {
        return selectionModel;
    }

    /**
     * Returns true when the new set's columns differ from the old one's. The new filter is stored
     * either way.
     */
    public boolean updateFilter(ColumnSet newFilter) {
        ColumnSet oldFilter = filter;
        filter = newFilter;
        return !ColumnIds.sameColumns(oldFilter, filter);
    }

    protected void attachActivity(TradesActivity pageActivity) {
        super.onAttach(pageActivity);
        tableModel.attach();
    }

    @Override
    protected void subscribe() {
        Logger.debug("TradesSubscription: subscribing...");

        // Loading starts before the base subscription runs; in unsubscribe the model stops only
        // after the base has unsubscribed.
        tableModel.startLoading();
        super.subscribe();
        SubscriptionManager.register(this);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Each base update tells the attached activity that its rules changed.
        TradesActivity activity = (TradesActivity) getActivity();
        if (activity != null) {
            activity.onRulesChanged();
        }
    }

    @Override
    protected void unsubscribe() {
        super.unsubscribe();
        Logger.debug("TradesSubscription: unsubscribing...");
        tableModel.stopLoading();
    }

    @Override
    protected KeyedSubscription<TradesActivity, ContractId, RowKey> createSubscriptionHelper() {
        return new PageTabListener<TradesActivity>(this) {

            private ColumnSet cachedFilter = null;

            @Override
            protected ColumnSet getColumns() {
                // Example: base columns {A, PRIMARY_FILTER_1} become {A, SECONDARY_FILTER_1,
                // SECONDARY_FILTER_2}, and that result is reused for the lifetime of this
                // listener.
                if (cachedFilter == null) {
                    ColumnSet cl = new ColumnSet(super.getColumns());
                    cl.addIds(secondaryFilterIds);
                    cl.removeIds(primaryFilterIds);
                    cachedFilter = cl;
                }
                return cachedFilter;
            }
        };
    }

}
