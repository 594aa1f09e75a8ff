/*
 * Morphs a floating action button into an expanded panel and back, driven by clicks and by a
 * screen's scroll position. The button's parent is a LinearLayout placed with RelativeLayout
 * rules. Each 300 ms animation resizes the button's square frame step by step, and a final method
 * then swaps in the panel or the collapsed button. The animating flag, set in setExpanded and
 * cleared by those final methods, blocks new requests while one runs. initialize, called directly
 * or through restoreState, must run before use: it hooks the click and reapplies the saved
 * expanded flag after the first layout.
 */
package atws.shared.ui.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import atws.shared.AppResources.IconResources;
import atws.shared.AppResources.ResourceIds;
import atws.shared.resources.StringResources;

public class FabExpander {

    private FloatingActionButton fab;
    private View expandedView;
    private int fabWidth;
    private int paddingRight;
    private int paddingBottom;
    private int panelHeight;
    private int panelWidth;
    private int savedPaddingRight;
    private boolean preLollipop;
    private boolean animating;
    /**
     * Scroll threshold read once at class load. A position at or above it (a smaller y) favours
     * expansion, and a position below it favours collapse.
     */
    private static final float topExpandLimit = StringResources.getDimension(ResourceIds.fab_top_expand_limit);

    public FabExpander(FloatingActionButton fab, View expandedView, int panelHeight, int panelWidth) {
        this.fab = fab;
        this.expandedView = expandedView;
        this.panelHeight = panelHeight;
        this.panelWidth = panelWidth;
        // Before Lollipop the expanded layout offsets the parent by the button's own right
        // padding.
        this.preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public void initialize(final Bundle savedState) {
        // The button's width is only known after layout, so the saved state waits for the first
        // global layout. The listener removes itself so it runs once.
        fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                applyRestoredState(savedState);
            }
        });

        // The parent's paddings are captured once here, because resetParentVisible zeroes them and
        // the final states put them back.
        paddingRight = isAttached() ? ((LinearLayout)fab.getParent()).getPaddingRight() : 0;
        paddingBottom = isAttached() ? ((LinearLayout)fab.getParent()).getPaddingBottom() : 0;

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always asks for expansion; -1 is a scroll position at or above any
                // non-negative threshold.
                setExpanded(true, -1);
            }
        });
    }

    /**
     * The screen's hook for the saved expansion state: initialize.
     */
    public void restoreState(Bundle savedState) {
        initialize(savedState);
    }

    public void saveState(Bundle outState) {
        // Stores true exactly when the expanded panel is visible.
        outState.putBoolean("atws.contractdetails.fab.expanded", expandedView.getVisibility() == View.VISIBLE);
    }

    private void applyRestoredState(Bundle savedInstanceState) {
        fabWidth = fab.getWidth();
        // A null bundle or a missing key both count as collapsed.
        boolean collapsed = !(savedInstanceState == null ? true : savedInstanceState.getBoolean("atws.contractdetails.fab.expanded",
                false));

        if (collapsed) {
            // While an animation runs, its end listener sets the final state, so nothing is
            // applied here.
            if (!animating) {
                showCollapsedState();
            }
        } else if (!animating) {
            showExpandedState();
        }
    }

    private void setFabSize(int width, int height, boolean needReattach) {
        // Records the button's right padding before its layout changes, for the negative
        // pre-Lollipop offset.
        savedPaddingRight = fab.getPaddingRight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)fab.getLayoutParams();
        params.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin,
                margins.bottomMargin);
        fab.setLayoutParams(params);
        // Compat padding is on only for the resting sizes, not during animation frames.
        fab.setUseCompatPadding(!needReattach);
    }

    private void showExpandedState() {
        // Order matters: finishCollapse hides the button's parent and shows the panel, then the
        // parent is re-laid out and the button gets its panel-width square size.
        finishCollapse();
        prepareExpandedLayout();
        setFabSize(panelWidth, panelWidth, false);
    }

    private void finishCollapse() {
        if(isAttached()) {
            LinearLayout parent = (LinearLayout)fab.getParent();
            // Hiding the parent is what isPanelHidden reports, and setExpanded relies on it to
            // choose collapse.
            parent.setVisibility(View.GONE);
            parent.setPadding(0, 0, paddingRight, paddingBottom);
            View expandedPanel = expandedView;
            expandedPanel.setAlpha(1);    
            expandedPanel.setVisibility(View.VISIBLE);
            layoutPanel(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Clearing the flag lets setExpanded accept the next request.
        animating = false;
    }

    private void showCollapsedState() {
        // Resets the parent and the button to wrap their content, then hides the panel and puts
        // the toolbar icon back.
        layoutParent(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFabSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        hidePanel();        
        fab.setImageDrawable(StringResources.getDrawable(IconResources.tws_toolbar_buysell));
        if (isAttached()) {
            LinearLayout parent = (LinearLayout)fab.getParent();
            parent.setPadding(0, 0, paddingRight, paddingBottom);
            parent.setClipChildren(false);
        }
        
        animating = false;  
    }
    
    private RelativeLayout.LayoutParams createParams(int widht, int height) {
        return new RelativeLayout.LayoutParams(widht, height);
    }

    private void layoutParent(int wight, int height) {
        if (isAttached()) {
            LinearLayout parent = (LinearLayout)fab.getParent();
            RelativeLayout.LayoutParams params = createParams(wight, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, 0);
            parent.setLayoutParams(params);
        }
    }

    private void prepareExpandedLayout() {
        if (isAttached()) {
            LinearLayout parent = (LinearLayout)fab.getParent();
            layoutParent(ViewGroup.LayoutParams.WRAP_CONTENT, panelHeight);
            parent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            parent.setClipChildren(true);
            // Before Lollipop a negative right padding equal to the recorded button padding is
            // applied, otherwise none.
            parent.setPadding(0, 0, preLollipop ? savedPaddingRight * -1 : 0, 0);
            // The icon is cleared while the button grows into the panel.
            fab.setImageDrawable(null);
            setFabSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
    }

    private void layoutPanel(int wight, int height) {
        View panel = expandedView;
        RelativeLayout.LayoutParams params = createParams(wight, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panel.setLayoutParams(params);
    }

    private void hidePanel() {
        View panel = expandedView;
        panel.setAlpha(0);
        layoutPanel(0, 0);
        panel.setVisibility(View.GONE);
    }

    private float getAnimationScale() {
        // The animator runs from 0 to 300, so this scale maps it onto 0 to panelWidth: for
        // panelWidth 600 the scale is 2.
        return panelWidth / 300f;
    }

    private void showPanel() {
        expandedView.setVisibility(View.VISIBLE);
        expandedView.setAlpha(0);
        layoutPanel(0, 0);
    }
    
    public boolean isPanelHidden() {
        // True when the button's parent is gone, which is the expanded state. A detached button
        // counts as not hidden.
        return isAttached() ? ((LinearLayout)fab.getParent()).getVisibility() == View.GONE : false;
    }

    private boolean isAttached() {
        return fab != null && fab.getParent() != null;
    }

    private void resetParentVisible() {
        if (isAttached()) {
            LinearLayout parent = (LinearLayout)fab.getParent();
            parent.setPadding(0, 0, 0, 0);            
            parent.setVisibility(View.VISIBLE);
            expandedView.setAlpha(0);
            layoutPanel(0, 0);
        }
    }

    private final ValueAnimator.AnimatorUpdateListener expandUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int xPos = (int)((Integer)valueAnimator.getAnimatedValue() * getAnimationScale());
            // The frame never shrinks below the collapsed button width: for panelWidth 600 and
            // value 30 it gives 60, raised to fabWidth if that is larger.
            xPos = xPos < fabWidth ? fabWidth : xPos;
            setFabSize(xPos, xPos, true);
        }
    };

    private final ValueAnimator.AnimatorUpdateListener collapseUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int xPos = (Integer)valueAnimator.getAnimatedValue();
            // Collapse runs the size backwards: for panelWidth 600 and value 100 the size is 600 -
            // 200 = 400.
            xPos = panelWidth - (int)(xPos * getAnimationScale());
            xPos = xPos < fabWidth ? fabWidth : xPos;
            setFabSize(xPos, xPos, true);
        }
    };

    private final Animator.AnimatorListener collapseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Both the end and a cancel finish in the collapsed state, so the animating flag is
            // always cleared.
            showCollapsedState();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            showCollapsedState();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    
    private final Animator.AnimatorListener expandListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // When the growth ends, finishCollapse swaps the enlarged button for the visible panel
            // and clears the flag.
            finishCollapse();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            finishCollapse();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private void animateExpand() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 300);
        animator.setDuration(300);
        // The layout is prepared first; the panel is then made visible but transparent and of zero
        // size while the button grows.
        prepareExpandedLayout();
        showPanel();        
        animator.addUpdateListener(expandUpdateListener);                
        animator.addListener(expandListener);
        animator.start();
    }

    private void animateCollapse() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 300);
        animator.setDuration(300);
        // Shows the parent again with no padding, and keeps the panel transparent and of zero size
        // while the button shrinks.
        resetParentVisible();
        animator.addUpdateListener(collapseUpdateListener);
        animator.addListener(collapseListener);
        animator.start();
    }

    public void setExpanded(boolean expand, int yPosition) {
        // Requests during an animation are dropped, not queued.
        if (animating) {
            return;
        }
        // Expands on any explicit request, or on a scroll at or above the threshold while the
        // button is shown. With threshold 100, onScroll(false, 50) on a visible button expands,
        // and onScroll(false, 150) with the panel shown collapses.
        if (expand || !expand && yPosition <= topExpandLimit && !isPanelHidden()) {
            animating = true;
            animateExpand();
        } else if (isPanelHidden() && yPosition > topExpandLimit) {
            animating = true;
            animateCollapse();
        }
    }

    /**
     * The screen's hook while its content scrolls: setExpanded at the scroll position.
     */
    public void onScroll(boolean expand, int yPosition) {
        setExpanded(expand, yPosition);
    }
}
