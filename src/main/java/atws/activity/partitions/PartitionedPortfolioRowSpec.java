/*
 * Supplies the view holder used for pie rows, and the binding logic behind it for wizard, cash and
 * position partition rows. The holder looks up its child views lazily and caches them in fields,
 * so one holder keeps reusing the views of its own item. Cash and position rows get a hide control
 * that, when held, finds the recycler view and asks its adapter to collapse the row's section.
 * Wizard rows wire two link buttons and ad text, and pie rows feed a PieView and rebuild the
 * legend only when the number of slices changes.
 */
package atws.activity.partitions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.partitions.PartitionRow;
import atws.shared.activity.partitions.PartitionRowType;
import atws.shared.activity.partitions.PieData;
import atws.shared.activity.partitions.PieSlice;
import atws.shared.activity.partitions.PieView;
import atws.shared.chart.ChartStyle;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.LinkButton;
import atws.shared.ui.component.LinkTextView;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.ui.table.HoldClickListener;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import utils.Logger;

import java.util.List;

public class PartitionedPortfolioRowSpec extends TableColumn<PartitionRow> {

    public PartitionedPortfolioRowSpec() {
        super(50, 5, R.id.column_1, new String[]{StringResources.get(R.string.UNKNOWN)});
    }

    @Override
    public TableViewHolder createViewHolder(View itemView) {
        return new PartitionedPortfolioRowViewHolder(itemView);
    }

    public static class PartitionedPortfolioRowViewHolder extends BasePartitionRowViewHolder {
        private View hideView;
        private LayoutInflater inflater;
        private LinearLayout legendLayout;
        private AdjustableTextView headingView;
        private PieView pieView;

        public PartitionedPortfolioRowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return "PortfolioModelsRowViewHolder[rowType=" + getRowType() + "]";
        }

        @Override
        protected View getRowView(PartitionRowType type) {
            // Only wizard and pie rows have a dedicated row view; every other type yields null.
            return type == PartitionRowType.WIZARD ? getWizardView() :
                    (type == PartitionRowType.PIE ? itemView.findViewById(R.id.pieRowParent) : null);
        }

        @Override
        protected View bindRowType(PartitionRow data, PartitionRowType type) {
            // Cash rows return the item itself, position rows its parent view, wizard rows the
            // wizard contents, and pie rows null.
            View view = null;
            switch (type) {
                case CASH:
                    bindHideControl(data);
                    view = itemView;
                    break;
                case POSITION:
                    bindHideControl(data);
                    view = (View) itemView.getParent();
                    break;
                case WIZARD:
                    view = bindWizard(data);
                    break;
                case PIE:
                    bindPie(data);
                    break;
            }
            return view;
        }

        private void bindHideControl(PartitionRow row) {
            PartitionRow.RowInfo info = row.getRowInfo();

            PartitionRow.RowIdentity rowId = info.getIdentity();
            boolean hideAllowed = info.isHideAllowed();

            // Hiding is allowed only if the row info allows it, the identity is non-null and
            // collapsible, and, for a position identity, it is not single. For example, an
            // allowed, collapsible PositionRow with isSingle() true ends up hidden.
            if (hideAllowed) {
                if (rowId != null) {
                    hideAllowed = rowId.isCollapsible();

                    if (hideAllowed && rowId instanceof PartitionRow.PositionRow) {
                        hideAllowed = !((PartitionRow.PositionRow) rowId).isSingle();
                    }
                } else {
                    hideAllowed = false;
                }
            }

            // Cached after the first lookup. Position rows keep the button in the parent view and
            // cash rows in the item, and other row types leave it null.
            if (hideView == null) {
                PartitionRowType rowType = row.getRowType();
                if (rowType == PartitionRowType.POSITION) {
                    hideView = ((ViewGroup) itemView.getParent()).findViewById(R.id.hide);
                } else if (rowType == PartitionRowType.CASH) {
                    hideView = itemView.findViewById(R.id.hide);
                }
            }

            ActivityHelper.setVisibleOrGone(hideView, hideAllowed);
            if (hideAllowed) {
                // The hold listener is replaced on every bind, so it always acts on the rowId of
                // the row currently bound.
                hideView.setOnTouchListener(new HoldClickListener(hideView) {
                    @Override
                    protected void onHold() {
                        onHidePositionsClick(hideView, rowId);
                    }
                });
            }
        }

        private View bindWizard(final PartitionRow row) {
            View wizardRowView = itemView.findViewById(R.id.wizard_row_contents);

            final PartitionRow.WizardData wizard = row.getWizard();

            int width = wizard.getWidth();
            int height = wizard.getHeight();

            LinkButton investmentWizButton = (LinkButton) itemView.findViewById(R.id.investmentStrategyWizardLinkButton);
            LinkButton findMoneyManagerLinkButton = (LinkButton) itemView.findViewById(R.id.findMoneyManagerLinkButton);
            LinkTextView wizardAdMoneyManagerText = (LinkTextView) itemView.findViewById(R.id.wizardAdMoneyManagerText);

            // Listeners are re-set on each bind so they read the URLs of the currently bound
            // wizard data.
            investmentWizButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().openUrl(wizard.getInvestmentUrl(), true);
                }
            });

            findMoneyManagerLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().openUrl(wizard.getMoneyManagerUrl(), true);
                }
            });

            wizardAdMoneyManagerText.setClickable(true);
            wizardAdMoneyManagerText.setText(ViewUtils.formatText(wizard.getAdText()));
            wizardAdMoneyManagerText.setMovementMethod(null);

            itemView.setBackgroundDrawable(new WizardBackgroundDrawable(width, height));

            // Visibility follows the wizard flag only when the row has no extra; it is set only
            // when it differs, which avoids redundant layout passes.
            if (row.getExtra() == null) {
                int visibility = wizard.isVisible() ? View.VISIBLE : View.GONE;
                if (wizardRowView.getVisibility() != visibility) {
                    wizardRowView.setVisibility(visibility);
                }
            }
            return wizardRowView;
        }

        private void bindPie(PartitionRow data) {
            // Child views are found once per holder and then reused on later binds.
            if (legendLayout == null) {
                legendLayout = (LinearLayout) itemView.findViewById(R.id.parentLegendView);
            }
            if (headingView == null) {
                headingView = (AdjustableTextView) itemView.findViewById(R.id.pieRowHeading);
            }
            if (pieView == null) {
                pieView = (PieView) itemView.findViewById(R.id.pieview);
            }

            PieData pie = data.getPie();
            // The heading colour comes from the pie's chart style, and invalidate forces the
            // PieView to redraw with the new data.
            headingView.setTextColor(pie.getChart().getHeadingColor());
            pieView.setData(pie);
            pieView.invalidate();

            bindLegend(pie);
        }

        private void bindLegend(PieData pie) {
            List<PieSlice> slices = pie.getSlices();
            int slicesSize = slices.size();

            int legendCount = legendLayout.getChildCount();
            // Child 0 of the legend layout is kept and slices fill children 1..n. Legend rows are
            // rebuilt only when the count differs: 4 children with 2 slices gives 3 != 2, so three
            // rows are removed and two inflated, leaving 3 children.
            if (legendCount - 1 != slices.size()) {

                if (legendCount > 1) {
                    legendLayout.removeViews(1, legendCount - 1);
                }

                for (int i = 0; i < slicesSize; i++) {
                    if (inflater == null) inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View row = inflater.inflate(R.layout.legend_row, legendLayout, false);
                    legendLayout.addView(row);
                }
            }

            ChartStyle chart = pie.getChart();
            int percentColor = chart.getPercentColor();
            int captionColor = chart.getCaptionColor();
            Typeface typeface = chart.getTypeface();

            // Slice i is written into child i + 1, skipping the kept first child; every row is
            // refreshed on each bind even when the count did not change.
            for (int i = 0; i < slicesSize; i++) {
                PieSlice piePart = slices.get(i);
                View childLayout = legendLayout.getChildAt(i + 1);

                View colorIndicator = childLayout.findViewById(R.id.colorIndicator);
                colorIndicator.setBackgroundColor(piePart.getColor());

                AdjustableTextView percentage = (AdjustableTextView) childLayout.findViewById(R.id.percentage);
                percentage.setTextColor(percentColor);
                percentage.setTypeface(typeface);
                percentage.setText(piePart.getPercentText());

                AdjustableTextView legendCaption = (AdjustableTextView) childLayout.findViewById(R.id.legendCaption);
                legendCaption.setTextColor(captionColor);
                legendCaption.setText(piePart.getCaption());
            }
        }

        /**
         * Static so the hold listener needs no holder reference. It finds the recycler view from
         * the hide button and hands the row identity to the adapter's hidePositions; if no
         * recycler view is found, nothing happens.
         */
        static void onHidePositionsClick(View hideView, PartitionRow.RowIdentity rowId) {
            Logger.info("hidePositionsClick for row " + rowId);

            OneWayScrollPaceableRecyclerView recyclerView = OneWayScrollPaceableRecyclerView.fromView(hideView);
            if (recyclerView != null) {
                ((PartitionedPortfolioAdapter) recyclerView.getAdapter()).hidePositions(rowId);
            }
        }
    }
}
