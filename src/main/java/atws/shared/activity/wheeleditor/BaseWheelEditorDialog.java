/*
 * Builds a centred, non-dimming dialog around a wheel picker. Subclasses supply the layout, the
 * wheel and the picker. The constructor stores the launch intent, inflates the content, attaches
 * it, then calls setupWheel before setupButtons. setupButtons reads the intent's extras to hide
 * the step buttons and the market data block, and moves the OK button beside the wheel. Pressing
 * OK commits the picker's typed text first and then calls updateValue, so subclasses read a value
 * that includes the latest edit. show() sets the wheel container's height back to wrap content
 * once the dialog is on screen.
 */
package atws.shared.activity.wheeleditor;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import atws.shared.AppResources;
import atws.shared.app.BaseDialog;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.WheelPicker;
import atws.shared.util.ViewUtils;

public abstract class BaseWheelEditorDialog<T> extends BaseDialog {

    private final Intent intent;

    public BaseWheelEditorDialog(Context ctx, Intent aIntentIn) {
        // Theme type 1 selects the dark variant; any other value selects the light one, and both
        // avoid dimming the screen behind.
        super(ctx, (ViewUtils.getThemeType() == 1) ? AppResources.ThemeRes.AppCompatIconDialogDarkNoneDimming :
                AppResources.ThemeRes.AppCompatIconDialogNoneDimming);

        setCanceledOnTouchOutside(true);
        // The intent is stored before inflation so that setupButtons, which runs later in this
        // constructor, can read its extras.
        intent = aIntentIn;
        ViewGroup contentView = inflateLayout(getContext());

        // The content is attached before setupWheel and setupButtons run, because setupButtons
        // looks up the buttons through the dialog rather than through contentView.
        setView(contentView);

        setupWheel((ViewGroup) contentView.findViewById(AppResources.IdRes.wheel_editor));
        setupButtons(contentView);

        // The window is centred and only as wide as its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Used by the OK handler to commit typed text before updateValue reads the value.
     */
    protected abstract WheelPicker<T> getPicker();

    protected View getWheelContainer() {
        return findViewById(AppResources.IdRes.wheel_editor_container);
    }

    protected abstract void updateValue();

    /**
     * Called from this constructor, so a subclass's constructor body and field initializers have
     * not run yet when it executes.
     */
    protected abstract void setupWheel(ViewGroup wheelRoot);

    /**
     * Inflated with no parent, so the root view gets its layout params only when it is attached.
     */
    protected ViewGroup inflateLayout(Context ctx) {
        return (ViewGroup) LayoutInflater.from(ctx).inflate(AppResources.LayoutRes.wheel_editor_container, null);
    }

    protected void setupButtons(ViewGroup contentView) {
        //Okay button
        Button okButton = (Button) findViewById(AppResources.IdRes.button_ok);
        okButton.setOnClickListener(okClickListener);
        okButton.setText(StringResources.getString(AppResources.StringRes.SELECT));

        // With a null intent both hide steps are skipped, and the step buttons and the market data
        // block stay as the layout defines them.
        if (intent != null) {
            //Hide "+/-" buttons
            boolean hideStepButtons = intent.getBooleanExtra("atws.activity.wheeleditor.hideStepButtons", true);
            if (hideStepButtons) {
                findViewById(AppResources.IdRes.button_minus).setVisibility(View.GONE);
                findViewById(AppResources.IdRes.button_plus).setVisibility(View.GONE);
            }

            //Hide Market data
            boolean hasMktData = intent.getBooleanExtra("atws.activity.wheeleditor.hasMktData", true);
            // When the extra is true or absent, the market data holder is hidden.
            if (hasMktData) {
                View mktLayout = contentView.findViewById(AppResources.IdRes.mkt_data_holder);
                mktLayout.setVisibility(View.GONE);
            }
        }


        //Remove dependency that make the wheel to take the whole layout
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(AppResources.IdRes.wheel_editor_container).getLayoutParams();
        // Passing 0 as the subject clears the horizontal-centre rule, so the container no longer
        // spans the layout and its height wraps the wheel.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        //Change button location
        RelativeLayout.LayoutParams lpn= (RelativeLayout.LayoutParams) okButton.getLayoutParams();
        // The OK button sits to the right of the wheel container and is vertically centred (-1
        // means true). Horizontal centring and bottom alignment are cleared.
        lpn.addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes.wheel_editor_container);
        lpn.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lpn.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lpn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    }

    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onOkClicked();
        }
    };

    private void onOkClicked() {
        getPicker().commitText();
        updateValue();
    }

    @Override
    public void show() {
        super.show();

        //Force the dialog to shrink to a minimum.
        if (isShowing()) {
            ViewGroup.LayoutParams lpn = getWheelContainer().getLayoutParams();
            lpn.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
