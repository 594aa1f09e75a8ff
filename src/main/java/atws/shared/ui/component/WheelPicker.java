/*
 * Base for pickers that combine a text field, minus and plus buttons and a row of WheelViews, all
 * found by id inside one container view. Subclasses parse typed text in applyText, react to the
 * buttons and to wheel scrolls, and report the result through getValue, while the base routes
 * events to them. Typed text is committed on Enter, on the keyboard's Done action, before any plus
 * or minus action, and when commitValue or commitText is called. setupWheels must run after
 * construction to bind the editor, label the buttons and build one wheel per model.
 */
package atws.shared.ui.component;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import atws.shared.AppResources.IdRes;
import atws.shared.util.ViewUtils;

public abstract class WheelPicker<T> {
    protected final ViewGroup container;
    /**
     * Shared scratch buffer that subclasses build text into through getBuffer.
     */
    private final StringBuffer buffer = new StringBuffer();
    private EditText editText;
    private ViewGroup wheelHolder;

    protected StringBuffer getBuffer() {
        return buffer;
    }

    protected ViewGroup getContainer() {
    	return container;
    }

    protected abstract void bindEditText(EditText editText);
    protected abstract void applyText(CharSequence text);
    public abstract T getValue();
    protected abstract void onPlusClicked();
    protected abstract void onMinusClicked();
    protected abstract void onWheelChanged();

    public static class WheelSettings {

        private final String minusLabel;
        private final String plusLabel;
        private final int visibleCount;

        public String getMinusLabel() {
            return minusLabel;
        }

        public String getPlusLabel() {
            return plusLabel;
        }

        public int getVisibleCount() {
            return visibleCount;
        }
        
        public WheelSettings(String minusLabel, String plusLabel) {
            // Five wheel items are visible by default.
            this(minusLabel, plusLabel, 5);
        }
        
        public WheelSettings(String minusLabel, String plusLabel, int visibleCount) {
            this.minusLabel = minusLabel;
            this.plusLabel = plusLabel;
            this.visibleCount = visibleCount;
        }
    }
    
    public WheelPicker(ViewGroup container) {
        this.container = container;

        // The edit field is optional; when it is absent, the key, editor and commit paths all do
        // nothing.
        this.editText = ((EditText) container.findViewById(IdRes.edit_wheel));    
        
        // setupWheels, resetWheels and restoreWheels use the holder without a null check, so the
        // layout must provide it.
        wheelHolder = (ViewGroup) this.container.findViewById(IdRes.layout_wheel_holder);

        if (editText != null) {
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean res = false;
                    // Only the key-down of Enter commits, so one press applies the text once;
                    // returning true consumes the event.
                    if(v.getId() == IdRes.edit_wheel &&
                            event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    	ViewUtils.hideKeyboard(container.getContext(), editText.getWindowToken());
                        commitText();
                        res = true;
                    }
                    return res;
                }
            });  
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    boolean res = false;
                    // Other IME actions return false and are left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        ViewUtils.hideKeyboard(container.getContext(), editText.getWindowToken());
                        commitText();
                        res = true;
                    }
                    return res;
                }
            });
        }
    }
    
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Committing first makes plus and minus step from the typed value rather than from the
            // last applied one.
            commitText();
            if(v.getId() == IdRes.button_plus) {
                onPlusClicked();
             } else if (v.getId() == IdRes.button_minus) {
                onMinusClicked();
             }
        }
    };
    
    private final WheelScrollListener scrollListener = new WheelScrollListener() {
        @Override
        public void onWheelScrolled(WheelView wheel, int from, int to) {
        	// The from and to positions are not passed on.
        	onWheelChanged();            
        }
    };

    public View findView(int id) {
    	return container.findViewById(id);
    }
    
    protected void setupWheels(WheelSettings settings, WheelModel ...items) {
        if (editText != null) {
            bindEditText(editText);
        }
   	 
        setupButton(settings.getMinusLabel(), atws.shared.AppResources.IdRes.button_minus);
        setupButton(settings.getPlusLabel(), atws.shared.AppResources.IdRes.button_plus);

        // Clearing first means a repeated setup replaces the wheels instead of adding more.
        wheelHolder.removeAllViews();
        for (WheelModel item : items) {
            WheelView wheel = createWheelView();
            wheel.setAdapter(item);
            wheel.setVisibleItems(settings.getVisibleCount());
            wheel.addScrollListener(scrollListener);
            wheelHolder.addView(wheel);
        }
    }

    protected WheelView createWheelView() {
        return new WheelView(container.getContext());
    }


    protected void setEditorText(CharSequence s) {
        if(editText != null) {
            editText.setText(s);
        }
    }  
    
    private void setupButton(String label, int buttonId) {
        Button button = (Button) container.findViewById(buttonId);
        // A missing button is skipped, so a layout may omit either one.
        if (button != null) {
            button.setText(label);
            button.setOnClickListener(buttonListener);
        }
    }

    public void resetWheels() {
        // Every child of the holder must be a WheelView, or the cast throws.
        for (int i = 0; i < wheelHolder.getChildCount(); i++) {
            ((WheelView) wheelHolder.getChildAt(i)).update();
        }
    }

    public void restoreWheels() {
        for (int i = 0; i < wheelHolder.getChildCount(); i++) {
            ((WheelView) wheelHolder.getChildAt(i)).update();
        }
    }

    public void commitText() {
        if (editText != null) {
            applyText(editText.getText());
        }
    }

    /**
     * Takes the typed value before the editor hands the value back.
     */
    public void commitValue() {
        commitText();
    }

    /**
     * The picker is shown with its rules: its wheels are laid out again.
     */
    public void onRulesChanged() {
        resetWheels();
    }
}
