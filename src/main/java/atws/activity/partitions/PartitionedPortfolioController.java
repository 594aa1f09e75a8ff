/*
 * Drives the partitioned portfolio page and keeps a fallback to the older portfolio screen. When
 * the activity is released, the base release runs and then the model refreshes its partitions.
 * Hiding and unbinding both go through preBindActivity, which runs the base hide-page logic only
 * while partition portfolio is allowed. The subscription shares the page's columns plus a
 * PARTITIONS column. Subscribing also checks the permission, and when it has been withdrawn the
 * activity is restarted with the old portfolio, if one is in the foreground.
 */
package atws.activity.partitions;

import android.app.Activity;

import account2.Control;

import atws.activity.portfolio.BasePortfolioActivity;
import atws.activity.portfolio.PortfolioPageBase;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;

import columns.ColumnIds;
import columns.ColumnSet;

import contract.ContractId;

import rowdata.key.RowKey;

import utils.Logger;

public class PartitionedPortfolioController extends PortfolioPageBase<PartitionedPortfolioActivity, PartitionedPortfolioModel> {

    @Override
    protected void releasePage(BasePortfolioActivity activity) {
        // Releasing goes through refreshPartitions, which runs the base release first and then
        // refreshes the model.
        refreshPartitions((PartitionedPortfolioActivity) activity);
    }

    @Override
    protected void hidePage(BasePortfolioActivity activity) {
        preBindActivity((PartitionedPortfolioActivity) activity);
    }

    @Override
    protected void bindActivity(Activity activity) {
        // The model is refreshed only after the base binding has attached the activity.
        super.bindActivity(activity);
        ((PartitionedPortfolioModel) getModel()).refresh();
    }

    @Override
    protected void unbindActivity(Activity activity) {
        // Unbinding takes the same path as hiding: the base hide-page logic or a restart with the
        // old portfolio. The base unbind itself is not called.
        preBindActivity((PartitionedPortfolioActivity) activity);
    }

    @Override
    protected String getPageName() {
        return "Partitioned Portfolio";
    }

    public PartitionedPortfolioController(PartitionedPortfolioModel model, PageType.BaseActivityType atype) {
        super(model, atype);
    }

    @Override
    protected KeyedSubscription<PartitionedPortfolioActivity, ContractId, RowKey> createSubscription() {
        return new PageTabListener<PartitionedPortfolioActivity>(this) {
            private ColumnSet cs = null;

            @Override
            protected ColumnSet getColumnSet() {
                if (cs == null) {
                    ColumnSet original = super.getColumnSet();
                    cs = new ColumnSet(original);
                    cs.add(ColumnIds.PARTITIONS);
                }
                return cs;
            }
        };
    }

    protected void refreshPartitions(PartitionedPortfolioActivity activity) {
        super.releasePage(activity);
        ((PartitionedPortfolioModel) getModel()).refresh();
    }

    @Override
    protected void doSubscribe() {
        // The permission is re-checked on every subscribe. Without an activity in the foreground,
        // nothing subscribes and nothing restarts; the event is only logged.
        if (Control.getInstance().getReadOnlyState().isPartitionPortfolioAllowed()) {
            super.doSubscribe();
        } else {
            Logger.warn("subscribe() PartitionPortfolio becomes NOT allowed - restarting with old Portfolio");
            PartitionedPortfolioActivity activity = (PartitionedPortfolioActivity) getCurrentActivity();
            if (activity != null) {
                activity.restartWithOldPortfolio();
            } else {
                Logger.warn("we are in background - can not restart with old Portfolio");
            }
        }
    }

    protected void preBindActivity(PartitionedPortfolioActivity activity) {
        if (Control.getInstance().getReadOnlyState().isPartitionPortfolioAllowed()) {
            super.hidePage(activity);
        } else {
            Logger.warn("preBind() PartitionPortfolio becomes NOT allowed - restarting with old Portfolio");
            activity.restartWithOldPortfolio();
        }
    }
}
