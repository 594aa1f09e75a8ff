/*
 * Collapsible panel listing a contract's position partitions, with one row view per partition.
 * update shows the panel only when the record has partitions, rebuilds the row views when their
 * count changes, then binds each row; clear empties everything. Clicking the header animates the
 * container's height between zero and its measured content height and flips the triangle. When the
 * animation finishes, the outer scroll view is scrolled back if it is left past the end of the
 * content. Each row has a close button that asks the activity to create an order for that
 * partition.
 */
package atws.activity.contractdetails;

import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import position.PositionPartition;
import position.PositionPartitions;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.component.TriangleDrawable;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import account2.ContractRecord;

import ui.color.ColorParser;

import java.util.List;

public class PartitionsPanel {
    /**
     * Holds one row per child view of the container, in the same order. It is null until rows are
     * first created, and again after clear.
     */
    private PartitionRow[] partitionRows;

    /**
     * Starts expanded. Each toggle flips it as soon as the animation starts, not when it ends.
     */
    private boolean expanded = true;
    private final ContractDetailsActivity activity;
    private final View partitionsView;
    private final TriangleDrawable triangleDrawable;
    private final View triangleView;
    private final ViewGroup partitionsContainer;
    private final View scrollPanel;
    private final NestedScrollView scrollView;

    public PartitionsPanel(ViewGroup root, ContractDetailsActivity activity) {

        this.activity = activity;
        partitionsView = root.findViewById(R.id.partitions);
        triangleView = root.findViewById(R.id.triangle);
        triangleDrawable = new TriangleDrawable(ViewUtils.getColor(root.getContext(), R.attr.primary_text));
        triangleView.setBackgroundDrawable(triangleDrawable);
        partitionsContainer = (ViewGroup) root.findViewById(R.id.partitions_container);
        partitionsContainer.removeAllViews();

        // Taken from the activity rather than the panel root. Both are read only by the scroll
        // check that runs on the animation's final frame.
        scrollView = (NestedScrollView) activity.findViewById(R.id.ct_scroll);
        scrollPanel = activity.findViewById(R.id.ct_scroll_panel);

        root.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        Animation lastAnim = partitionsView.getAnimation();
        // Clicks during a running animation are ignored, so heights are never taken mid-animation.
        if (lastAnim == null || lastAnim.hasEnded()) {

            final boolean expand = !expanded;

            int startH = 0, endH = 0;
            // Collapse runs from the current height down to 0. Expand runs from 0 up to the
            // measured content height, for example 0 to 360 px for three rows of 120 px.
            if (expanded) {
                startH = partitionsContainer.getHeight();
            } else {
                partitionsContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                endH = partitionsContainer.getMeasuredHeight();
            }

            final int startHeight = startH;
            final int endHeight = endH;

            Animation expandAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    boolean animComplete = interpolatedTime == 1;
                    if (animComplete) {
                        int scrollPanelH = scrollPanel.getHeight();
                        int scrollViewH = scrollView.getHeight();
                        int scrollY = scrollView.getScrollY();
                        // This is true when the content no longer reaches the bottom of the
                        // viewport. For example, a panel of 800, a viewport of 600 and scrollY of
                        // 300 give 500 < 600, so the view is scrolled to 800 - 600 = 200, or to 0
                        // when the panel is shorter than the viewport. The scroll is posted 100 ms
                        // later instead of being run inside the transformation.
                        boolean scrollIncomplete = scrollPanelH - scrollY < scrollViewH;
                        if (scrollIncomplete) {
                            int shift = scrollPanelH - scrollViewH;
                            final int scrollTo = shift >= 0 ? shift : 0;
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0, scrollTo);
                                }
                            }, 100L);
                        }
                    }
                    if (partitionsContainer != null) {
                        // Height changes linearly with interpolated time: halfway through a 0 to
                        // 360 expand the height is 180.
                        int deltaH = (int) ((endHeight - startHeight) * interpolatedTime);
                        ViewGroup.LayoutParams lp = partitionsContainer.getLayoutParams();
                        // A finished expand switches to WRAP_CONTENT, so later changes to the rows
                        // can resize the container. A finished collapse stays at its fixed end
                        // height of 0.
                        lp.height = animComplete && expand ? ViewGroup.LayoutParams.WRAP_CONTENT : (startHeight + deltaH);
                        partitionsContainer.setLayoutParams(lp);
                    }
                    partitionsView.requestLayout();
                }
            };
            // fillAfter keeps the final transformation applied after the 500 ms run.
            expandAnim.setDuration(500L);
            expandAnim.setFillAfter(true);
            partitionsView.startAnimation(expandAnim);

            // The flag and the triangle change immediately. SOUTH marks expanded and EAST marks
            // collapsed.
            expanded = !expanded;
            triangleDrawable.setDirection(expanded ? TriangleDrawable.Direction.SOUTH : TriangleDrawable.Direction.EAST);
            triangleView.invalidate();
        }
    }

    public void update(ContractRecord rec, int liveType) {
        boolean hasPartitions = PositionPartitions.hasPartitions(rec);
        ActivityHelper.setVisibleOrGone(partitionsView, hasPartitions);
        if (hasPartitions) {
            // Rows are rebuilt only when the view count differs from the partition count. For
            // example, 3 rows and 2 partitions empty the container and inflate 2 new rows; equal
            // counts reuse the existing rows and only rebind them.
            int childCount = partitionsContainer.getChildCount();
            PositionPartitions history = rec.getPriceHistory();
            List<PositionPartition> partitions = null;
            int partitionsCount = 0;
            if (history != null) {
                partitions = history.getPartitions();
                // A null history or a null list counts as zero partitions: the container is
                // emptied and nothing is bound, although the panel stays visible.
                partitionsCount = partitions == null ? 0 : partitions.size();
            }
            if (childCount != partitionsCount) {
                partitionsContainer.removeAllViews();
                if (partitionsCount > 0) {
                    createPartitions(partitionsCount);
                }
            }
            // Binding by index relies on partitionRows matching the container, which holds after
            // createPartitions or when the counts already matched.
            if (partitions != null && partitionsCount > 0 && partitionRows != null) {
                for (int i = 0; i < partitionsCount; i++) {
                    PositionPartition partition = partitions.get(i);
                    PartitionRow partitionRow = partitionRows[i];
                    partitionRow.bindPartition(rec, partition, liveType);
                }
            }
        }
    }

    private void createPartitions(int count) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The array is replaced, so rows from an earlier build are dropped along with their
        // removed views.
        partitionRows = new PartitionRow[count];
        for (int i = 0; i < count; i++) {
            ViewGroup inflated = (ViewGroup) inflater.inflate(R.layout.cd_partition_new, partitionsContainer, false);
            partitionsContainer.addView(inflated);
            // Hidden here because the row itself only skips creating its daily PnL field when PnL
            // is disabled.
            if (!AppInstance.getInstance().isPnlEnabled()) {
                inflated.findViewById(R.id.daily_pnl).setVisibility(View.GONE);
            }
            partitionRows[i] = new PartitionRow(inflated, activity);
        }
    }

    public void clear() {
        partitionsView.setVisibility(View.GONE);
        partitionsContainer.removeAllViews();
        // Dropping the rows together with the views means the next update sees zero children and
        // rebuilds whenever partitions exist.
        partitionRows = null;
    }

    /**
     * Row for one partition that adds its name, a color box and a close button. It colors the long
     * or short label with the positive or negative color instead of the buy or sell color.
     */
    private static class PartitionRow extends ExpandablePositionRow {

        private final TextView nameView;
        private final View boxView;
        private final TextView closeView;
        private final ContractDetailsActivity activity;

        private final int positiveColor;
        private final int negativeColor;
        private final int buyColor;
        private final int defaultColor;

        public PartitionRow(ViewGroup root, ContractDetailsActivity activity) {
            super(root);

            nameView = ViewUtils.findView(root, R.id.partition_name);
            nameView.setTextColor(ViewUtils.getColor(root.getContext(), R.attr.primary_text));
            boxView = root.findViewById(R.id.box);
            closeView = (TextView) root.findViewById(R.id.close);

            this.activity = activity;

            positiveColor = ViewUtils.getColor(activity, R.attr.positive_green_100);
            negativeColor = ViewUtils.getColor(activity, R.attr.negative_red_100);
            buyColor = ViewUtils.getColor(activity, R.attr.buy_blue_100);
            // The default equals the negative color. updateAmount switches to buyColor only for a
            // short position.
            defaultColor = negativeColor;
        }

        @Override
        protected int getSignColor(boolean isShort) {
            return isShort ? negativeColor : positiveColor;
        }

        public void bindPartition(ContractRecord rec, final PositionPartition partition, int liveType) {
            final boolean canClose = partition.canClose();
            // INVISIBLE still reserves the button's space in the layout.
            closeView.setVisibility(canClose ? View.VISIBLE : View.INVISIBLE);

            // The partition's color string is parsed and used as the box background.
            int color = ColorParser.parse(partition.getColor());
            boxView.setBackgroundColor(color);

            final String partitionName = partition.getName();
            nameView.setText(partitionName);

            // A new listener is set on every bind, so a click always refers to the partition bound
            // most recently.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.createOrder2('B', true, partition);
                }
            });

            String amount = partition.getPosition();
            String avgPx = partition.getAvgPrice();
            String mktVal = partition.getMarketValue();
            String unlrPnl = partition.getUnrealizedPnl();
            // Which daily PnL value is read depends on the daily PnL setting.
            String dailyPnl = partition.getDailyPnl(AppPersistentSettings.instance.showsDailyPnl());
            String rrlPnl = partition.getRealizedPnl();
            String cstBas = partition.getCostBasis();

            updateRowFields(rec, liveType, amount, avgPx, mktVal, dailyPnl, unlrPnl, cstBas, rrlPnl);
        }

        @Override
        protected void updateAmount(String amount) {
            super.updateAmount(amount);
            // For example, "-3" is short and gets buyColor, while "0" or "5" get defaultColor.
            boolean zeroPos = amount.equals("0");
            boolean short_ = amount.startsWith("-");
            int color = !zeroPos && short_ ? buyColor : defaultColor;
            closeView.setTextColor(color);
        }
    }

}
