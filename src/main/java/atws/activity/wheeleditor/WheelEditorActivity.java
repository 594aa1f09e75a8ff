package atws.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import utils.Logger;

import atws.activity.base.BaseActivity;
import atws.activity.orders.OrderEditSubscription;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.uiutil.ActivityHelper;
import atws.shared.activity.base.PageType;
import atws.shared.activity.detail.BidAskPanel;
import atws.shared.activity.wheeleditor.BaseInitValues;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.WheelPicker;
import atws.shared.util.ViewUtils;

import account2.MktDataAvailability;
import account2.ContractRecord;

/**
 * The base class for wheel-editors.
 *
 * @see IntegerWheelEditorActivity
 * @see PriceWheelEditorActivity
 */
public abstract class WheelEditorActivity<T> extends BaseActivity<WheelEditorController> implements
        QuoteListenerCallback
{

    /** The action that discards the changes and finishes. */
    private Runnable okAction = new Runnable() {
        @Override
        public void run() {
            // No intent is attached; the caller gets RESULT_CANCELED and the wheel value is
            // dropped.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    /** The action to make when 'Save'-button is clicked. */
    private Runnable saveAction = new Runnable() {
        @Override
        public void run() {
            // The dialog's Save does the same as the OK button.
            saveAndFinish();
        }
    };

    /**
     * The market data helper.
     */
    protected BidAskPanel marketDataHelper;

    /**
     * The controller, registered in the {@link SubscriptionManager} on creation.
     */
    private WheelEditorController controller;

    /**
     * The current counter-subscription.
     */
    private OrderEditSubscription orderSubscription;

    OrderEditSubscription getOrderSubscription() {
        return orderSubscription;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.WHEEL_EDITOR_KEY;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        setContentView(R.layout.wheel_editor_container);

        // Setup the market data header
        // if order subscription is unavailable, no live data.
        ViewGroup mktDataHolder = (ViewGroup) findViewById(R.id.mkt_data_holder);
        // The header is built only when the layout has a holder and the caller set the hasMktData
        // extra.
        if (mktDataHolder != null &&  hasMarketData()) {
            getLayoutInflater().inflate(R.layout.contract_header_3rd_row, mktDataHolder);
            // The originating page is looked up by class name and request code; -1 is used when
            // the extra is missing.
            int orderSubscriptionRequestCode = getIntent().getIntExtra("atws.intent.counter.delegate", -1);
            String className = getIntent().getStringExtra("atws.intent.counter.class.name.delegate");
            // Get subscription; the controller assigns the quote callback on attach
            orderSubscription = (OrderEditSubscription) SubscriptionManager.getSubscription(new PageType.BaseActivityType(className, orderSubscriptionRequestCode));
            if (orderSubscription != null) {
                  // marketDataHelper is set only here, together with a non-null orderSubscription;
                  // updateStatusTask relies on that pairing.
                  marketDataHelper = new BidAskPanel(mktDataHolder, orderSubscription.getPriceSource());
            } else {
                Logger.error("Wheel editor failed to locate order subscription!:" + orderSubscriptionRequestCode + " " + className);
            }
        }

        final TwsToolbar toolbar = getToolbar();
        toolbar.setTitleText(getRequestCode().getTitle());

        // Toolbar back goes through the same save/discard check as the hardware back key.
        toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDiscardOrFinish();
            }
        });

        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        ViewGroup main = (ViewGroup) findViewById(R.id.wheel_editor);
        // Subclasses configure their wheel after calling super, so the wheel must be created here
        // before returning.
        releaseChildren(main);

        if (getIntent().getBooleanExtra("atws.activity.wheeleditor.hideStepButtons", false)) {
            findViewById(R.id.button_minus).setVisibility(View.GONE);
            findViewById(R.id.button_plus).setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.button_ok).getLayoutParams();
        DisplayMetrics metrics = ActivityHelper.getScreenMetrics();

        // Landscape, including square screens, places the OK button against the right edge.
        if(metrics.widthPixels >= metrics.heightPixels) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        }
    }

    /**
     * Returns true if there is a live-data header available for the wheel editor.
     */
    public boolean hasMarketData() {
        return getIntent().getBooleanExtra("atws.activity.wheeleditor.hasMktData", false);
    }

    /**
     * Creates the wheel view, given a {@link ViewGroup} as parent.
     */
    protected abstract void releaseChildren(ViewGroup main);

    /**
     * Asks whether to save if the value was changed, otherwise finishes the activity.
     */
    private void confirmDiscardOrFinish() {
        // Unchanged values finish without setResult, so the caller sees the default
        // RESULT_CANCELED.
        if (isValueChanged()) {
            // 14 is the id of the save/discard dialog
            showDialog(14);
        } else {
            finish();
        }
    }

    /**
     * Saves the wheel value and finishes activity.
     */
    private void saveAndFinish() {
        // Commits the wheel's pending input before launchIntent reads the value.
        getContractView().commitValue();
        Intent intent = new Intent();
        launchIntent(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 14 must match the id passed to showDialog in confirmDiscardOrFinish.
        return id == 14 ? createSaveDialog() : super.onCreateDialog(id);
    }

    /**
     * Creates a dialog with options to save or discard wheel changes.
     */
    private Dialog createSaveDialog() {
        // Save runs saveAction, Discard runs okAction, and Cancel has no action.
        return ActivityHelper.createConfirmDialog(
                this,
                getRequestCode().getDiscardMessage(),
                R.string.SAVE,
                R.string.DISCARD,
                R.string.CANCEL,
                saveAction, okAction, null);
    }

    @Override
    public void onMessage(ContractRecord record) {
        // Quote callbacks may arrive off the UI thread, so views are updated through
        // runOnUiThread.
        scheduleStatusUpdate();
    }

    /**
     * The status-update-task
     */
    private final Runnable updateStatusTask = new Runnable() {
        @Override
        public void run() {
            // Without a subscription there is no header, and marketDataHelper is null.
            if (orderSubscription != null) {
                marketDataHelper.update(orderSubscription.getPriceSource());
                boolean isFrozen = MktDataAvailability.isFrozen(orderSubscription.getPriceSource().getMktDataAvailability());
                marketDataHelper.setColor(isFrozen ? ViewUtils.getThemeColor(WheelEditorActivity.this, R.attr.frozen_fg) : Integer.MAX_VALUE);
            }
        }
    };

    public void scheduleStatusUpdate() {
        runOnUiThread(updateStatusTask);
    }

    protected abstract WheelPicker<T> getContractView();

    private boolean focusHandled = false;

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        // Reset on each show so onRulesChanged runs again on the next first focus.
        focusHandled = false;
    }

    /**
     * Called when top window got focus or lost focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs onRulesChanged once per show, on the first focus gain, not each time focus returns
        // from a dialog.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            getContractView().onRulesChanged();
        }
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected PageType getDefaultController() {
        // Reuses the current controller on recreation so a second one is not registered with
        // SubscriptionManager.
        if (hasMarketData()) {
            WheelEditorController controller = (WheelEditorController) getCurrentController();
            this.controller = controller != null ? controller : new WheelEditorController(this);
            return this.controller;
        }
        return super.getDefaultController();
    }

    /**
     * fills the intent with data.
     */
    protected abstract void launchIntent(Intent intent);

    /**
     * Returns true if the wheel value differs from the initial one.
     */
    protected abstract boolean isValueChanged();

    /**
     * Returns the extra gathered from the originating activity.
     */
    protected BaseInitValues getRequestCode() {
        // Returns null when the extra is missing; onCreateContent and the subclasses use the
        // result unchecked, so launchers must supply it.
        return getIntent().getParcelableExtra("atws.activity.wheeleditor.intwheelcurvalue");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Returning true consumes the key, so the default back handling does not finish the
            // activity before the check.
            case KeyEvent.KEYCODE_BACK:
                confirmDiscardOrFinish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
