/*
 * An EditText that tells a SoftmenuListener when the soft keyboard is likely shown or hidden. A
 * touch UP on a device without a hardware keyboard reports "shown". Losing focus reports "hidden".
 * Key events seen before the input method may also report "hidden". The touch listener returns
 * false, so normal editing still works.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import atws.shared.util.ViewUtils;

public class SoftmenuAwareEditText extends ScaledWatermarkEditText {
    private SoftmenuListener softmenuListener;

    public interface SoftmenuListener {
        void onShowSoftmenu();
        void onHideSoftmenu();
    }

    /**
     * An adapter whose callbacks do nothing, so subclasses override only what they need.
     * onShowSoftmenu forwards to onSoftmenuShown.
     */
    public static class SoftmenuListenerAdapter implements SoftmenuListener {
        @Override
        public void onShowSoftmenu() {
            onSoftmenuShown();
        }

        /**
         * The soft keyboard came up (onShowSoftmenu).
         */
        public void onSoftmenuShown() {
        }

        @Override
        public void onHideSoftmenu() {
        }
    }

    public void setSoftmenuListener(SoftmenuListener softmenuListener) {
        this.softmenuListener = softmenuListener;
    }

    public SoftmenuAwareEditText(Context context) {
        super(context);
        registerTouchAndFocusListeners();
    }

    public SoftmenuAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerTouchAndFocusListeners();
    }

    public SoftmenuAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTouchAndFocusListeners();
    }

    private void registerTouchAndFocusListeners() {
        // This listener replaces any touch listener set earlier. Calling setOnTouchListener later
        // would stop "shown" events.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ViewUtils.hasHardwareKeyboard(getContext())) {
                    if (softmenuListener != null) {
                        // Only the raw UP action is compared. The listener is read when the event
                        // arrives, so it can be set after construction.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            softmenuListener.onShowSoftmenu();
                        }
                    }
                }
                return false;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (softmenuListener != null) {
                        softmenuListener.onHideSoftmenu();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // This is an OR: BACK reports on both its down and up events, and the up event of any
        // other key also reports "hidden".
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getAction() == KeyEvent.ACTION_UP) {
            if (softmenuListener != null) {
                softmenuListener.onHideSoftmenu();
            }
        }
        // The event is always passed on to the superclass.
        return super.onKeyPreIme(keyCode, event);
    }
}
