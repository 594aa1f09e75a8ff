/*
 * Anchored drop-down form of WheelEditorDialog without buttons. The wheel controller reports
 * confirm and cancel to an internal listener, which commits through updateValue or dismisses. Any
 * touch reaching the window's decor view also dismisses. The number of visible rows is the
 * available height divided by the measured height of one row, so subclasses change it through
 * getAvailableHeight, getContentHeight or getTopBottomGap.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.IntegerWheelController;
import atws.shared.ui.component.PriceWheelController;
import atws.shared.util.ViewUtils;

public class WheelDropDownDialog extends WheelEditorDialog {

    public interface WheelDropDownListener {
        public void onConfirm();

        public void onCancel();
    }

    private static final int dialogRightMargin =
            StringResources.getDimen(AppResources.DimenRes.dialog_editor_right_margin);
    private static final int dropDownMaxWidth =
            StringResources.getDimen(AppResources.DimenRes.order_entry_drop_down_item_calc_max_width);

    /**
     * Shared by every instance and sized once in the static block; getContentHeight measures rows
     * with it.
     */
    protected static TextPaint textPaint = new TextPaint();


    static {
        textPaint.setTextSize(
                StringResources.getDimen(AppResources.DimenRes.order_entry_drop_down_item_text_size));
    }

    /**
     * Given to the wheel controller: confirm commits the value, and cancel closes without
     * reporting anything.
     */
    private final WheelDropDownListener listener2 = new WheelDropDownListener() {
        @Override public void onConfirm() {
            updateValue();
        }

        @Override public void onCancel() {
            dismiss();
        }
    };

    public WheelDropDownDialog(Activity parent, Intent intent,
                               WheelEditorDialog.ConfirmListener confirmListener,
                               ViewGroup main, View anchor) {
        // setupWheel overrides must produce a PriceWheelController, because the picker is cast to
        // one right after super returns; listener2 is already initialised by then.
        super(parent, intent, confirmListener);

        ((PriceWheelController) getPicker()).setListener(listener2);

        Window window = getWindow();
        ViewUtils.setupDialogWindow(window, anchor, WindowManager.LayoutParams.WRAP_CONTENT,
                main, dialogRightMargin);

        // Touches delivered to the decor view itself dismiss the dialog.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        if (!ViewUtils.isCustomTheme()) {
            // Without a custom theme, theme id 1 gets the dark frame and any other id gets the
            // light one.
            window.setBackgroundDrawableResource(ViewUtils.getThemeId() == 1 ?
                    android.R.drawable.dialog_holo_dark_frame : android.R.drawable.dialog_holo_light_frame);
        }
    }

    @Override protected void setupWheel(final ViewGroup container) {
        setWheel(new PriceWheelController(container));
    }

    /**
     * No buttons: confirming happens only through the wheel's listener.
     */
    @Override protected void setupButtons(final ViewGroup container) {
    }

    @Override protected void applyInitValues(final IntegerInitValues values) {
        // The integer division happens first, so ceil has nothing to round: a 1920 px screen with
        // 96 px rows gives 20 - 2 = 18 rows.
        double itemsInDialog = getAvailableHeight() / getContentHeight() - 2;
        final int effectiveItemsInDialog = (int) Math.ceil(itemsInDialog);
        ((IntegerWheelController) getPicker()).applyRange(
                values.getMinValue(),
                values.getStepValue(),
                effectiveItemsInDialog,
                values.getInitialCurrentValue(),
                values.getMaxValue());
    }

    /**
     * Returns a dimension resource id, which getContentHeight resolves to pixels.
     */
    protected int getTopBottomGap() {
        return AppResources.DimenRes.order_entry_drop_down_item_top_bottom_gap;
    }

    protected int getContentHeight() {
        // Height of "100000" laid out within the drop-down's maximum width, plus the gap above and
        // below; a wrapped line would make the rows taller.
        final StaticLayout layout = new StaticLayout(
                "100000", textPaint, dropDownMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);

        return layout.getHeight() + 2 * StringResources.getDimen(getTopBottomGap());
    }

    protected int getAvailableHeight() {
        return ViewUtils.getScreenInfo().heightPixels;
    }

    /**
     * Empty override, so confirming here skips the commitText step that the base class runs before
     * reading the value.
     */
    @Override protected void updateInitValues() {
    }

    @Override protected ViewGroup inflateLayout(Context context) {
        final ViewGroup group = (ViewGroup) LayoutInflater.from(context).
                inflate(AppResources.LayoutRes.wheel_for_qty_drop_down_new, null);
        return group;
    }
}
