/*
 * Hosts the condition editor screen by binding to a ConditionEditController, which holds the
 * contract model, and to a ConditionEditHelper, which sets up the fields and builds the result
 * Intent. The price spinner is filled from the controller's rules and price, and the percent
 * spinner from its decimals. Leaving goes through one of two exits: with changes, a result Intent
 * is returned as RESULT_OK; otherwise RESULT_CANCELED is set. Pressing back with unsaved changes
 * first asks through a save-or-discard dialog.
 */
package atws.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import account2.FractionalPrice;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseAuthenticationHandler;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.alerts.AlertEditorHost;
import atws.shared.activity.alerts.ConditionEditHelper;
import atws.shared.activity.alerts.ContractSelectionView;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;
import atws.shared.ui.editor.PercentSpinnerAdapter;
import atws.shared.ui.editor.PriceSpinnerAdapter;
import atws.shared.ui.editor.TwsSpinnerEditor;
import atws.shared.util.ViewUtils;

public class ConditionEditActivity extends BaseActivity<ConditionEditController> implements AlertEditorHost {
    /**
     * Shared with the controller across activity instances; getDefaultController sets it and
     * rebinds the controller's host to this activity.
     */
    private ConditionEditController controller;
    private TwsSpinnerEditor<PriceSpinnerAdapter> priceEditor;
    private TwsSpinnerEditor<PercentSpinnerAdapter> percentEditor;
    private ConditionEditHelper presenter;

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back_3dot;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.CONDITION_EDIT_KEY;
    }

    @Override
    protected boolean needsDrawer() {
        return false;
    }

    @Override
    public ContractSelectionView getContractView() {
        return controller;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Must run first, because the helper and both spinner setups below read controller.
        getDefaultController();
        setContentView(R.layout.alert_condition_edit);
        presenter = new ConditionEditHelper(this);
        presenter.setup();

        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The second Runnable saves and closes, and the last one leaves with RESULT_CANCELED; the
        // other slots are passed as null.
        new BaseAuthenticationHandler(getView(), null, new Runnable() {
            @Override
            public void run() {
                saveAndFinish();
            }
        }, null, new Runnable() {
            @Override
            public void run() {
                onRulesChanged();
            }
        });

        // Hides the soft keyboard as a spinner is first touched; returning false lets the spinner
        // still handle the touch.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideKeyboard(getActivity(), view.getWindowToken());
                }
                return false;
            }
        };

        findViewById(R.id.spinner_method).setOnTouchListener(listener);
        findViewById(R.id.spinner_operator).setOnTouchListener(listener);
        findViewById(R.id.spinner_type).setOnTouchListener(listener);

        initPriceEditor();
        initPercentEditor();

        clearViewListeners((Button) findViewById(R.id.button_contract));
    }

    // Raises each side of the view's padding to at least the background's padding.
    private static void clearViewListeners(View view) {
        // Each side takes the larger of the view's padding and the background's: a view left
        // padding of 4 with a background left padding of 10 gives 10, while a view left padding of
        // 12 gives 12. With no background, or one whose getPadding returns false, the view is left
        // as is.
        Drawable background = view.getBackground();
        if (background != null) {
            Rect padding = new Rect();
            if (background.getPadding(padding)) {
                int paddingLeft = view.getPaddingLeft() > padding.left ? view.getPaddingLeft() : padding.left;
                int paddingTop = view.getPaddingTop() > padding.top ? view.getPaddingTop() : padding.top;
                int paddingRight = view.getPaddingRight() > padding.right ? view.getPaddingRight() : padding.right;
                int paddingBottom = view.getPaddingBottom() > padding.bottom ? view.getPaddingBottom() : padding.bottom;
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    private void initPriceEditor() {
        priceEditor = (TwsSpinnerEditor<PriceSpinnerAdapter>) findViewById(R.id.priceEditor);
        // The price spinner is filled only once the contract condition has loaded; before that it
        // has no adapter until refresh is called again.
        if (controller.isValid()) {
            refresh();
        }
    }

    private void initPercentEditor() {
        percentEditor = (TwsSpinnerEditor<PercentSpinnerAdapter>) findViewById(R.id.percentEditor);
        PercentSpinnerAdapter adapter = new PercentSpinnerAdapter(this);
        percentEditor.setAdapter(adapter);
        // Selects the entry matching the model's decimals, passed as a string.
        percentEditor.setSelection(Integer.toString(controller.getMethodIndex()));
    }

    private void saveAndFinish() {
        // With no changes, saving is the same as leaving with RESULT_CANCELED.
        if (presenter.isChanged()) {
            Intent intent = presenter.buildResultIntent();
            if (null != intent) {
                setResult(RESULT_OK, intent);
                // super.onBackPressed finishes without going through this class's override, which
                // would ask to save again since isChanged is still true.
                super.onBackPressed();
            } else {
                // A null Intent from the helper means no result could be built; the screen stays
                // open and shows INVALID_PRICE through the condition model.
                controller.setConditionText(StringResources.getString(R.string.INVALID_PRICE));
            }
        } else {
            onRulesChanged();
        }
    }

    @Override
    public void onRulesChanged() {
        // Also the discard choice of the save dialog, and the exit taken when nothing changed.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onShowDelegate() {
        super.onShowDelegate();
        presenter.showFields();
    }

    @Override
    public void onActivityResultGuarded2(final int requestCode, final int resultCode, final Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the keyboard is hidden, and dialog 4, the save-or-discard prompt
        // built in onCreateDialog, is shown instead of leaving.
        if (presenter.isChanged()) {
            ViewUtils.hideKeyboard(getActivity(), getWindow().getDecorView().getWindowToken());
            showDialog(4);
        } else {
            onRulesChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only id 4 is built here: Save runs saveAndFinish and Discard runs onRulesChanged, while
        // other ids go to the base class.
        return 4 == id
                ? ViewUtils.createConfirmDialog(this,
                StringResources.getString(R.string.SAVE_CHANGES), R.string.SAVE, R.string.DISCARD,
                new Runnable() {
                    @Override
                    public void run() {
                        saveAndFinish();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onRulesChanged();
                    }
                }) : super.onCreateDialog(id, args);
    }

    @Override
    public void refresh() {
        // The model's price is used two ways: the rules' convertPrice gives the FractionalPrice
        // whose text becomes the selection, and the controller's convertPrice gives the value the
        // adapter is built around.
        final double settings = controller.getPercent();
        FractionalPrice old = controller.getOperator().convertPrice(settings);
        PriceSpinnerAdapter adapter = new PriceSpinnerAdapter(this, controller.getOperator(), controller.convertPrice(settings));
        priceEditor.setAdapter(adapter);
        priceEditor.setSelection(old.toString());
    }


    @Override
    protected PageType<?> getDefaultController() {
        // Reuses the current controller if there is one and rebinds its host to this activity;
        // otherwise a new controller is made with this activity as host.
        if (null == controller) {
            controller = getCurrentController();
        }
        if (null == controller) {
            controller = new ConditionEditController(getActivityKey(), this);
        } else {
            controller.setListener(this);
        }
        return controller;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showMessage(final String message) {
        getToolbar().setTitleText(message);
    }

    @Override
    public FractionalPrice getSettings() {
        // Reads the price spinner's selected value, expected as a Double, and converts it with the
        // current rules.
        return controller.getOperator().convertPrice((Double) priceEditor.getSelection());
    }

    @Override
    public int getRequestCode() {
        return ((Integer) percentEditor.getSelection());
    }
}
