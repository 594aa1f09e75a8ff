package atws.shared.ui.component;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Makes an account chooser and puts it into a screen's holder view.
 */
public class AccountChoicerHolder {
    private static final float COMPACT_TEXT_SP = 14f;

    private final AccountChoicerView choicerView;

    private AccountChoicerHolder(AccountChoicerView choicerView) {
        this.choicerView = choicerView;
    }

    public static AccountChoicerHolder createView(Activity activity) {
        return new AccountChoicerHolder(new AccountChoicerView(activity));
    }

    /**
     * A chooser with smaller text, for narrow screens.
     */
    public static AccountChoicerHolder createCompactView(Activity activity) {
        AccountChoicerView view = new AccountChoicerView(activity);
        view.setCustomtextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, COMPACT_TEXT_SP,
                activity.getResources().getDisplayMetrics()));
        return new AccountChoicerHolder(view);
    }

    public AccountChoicerView getChoicerView() {
        return choicerView;
    }

    /**
     * Moves the chooser into the holder view.
     */
    public void attachTo(ViewGroup holder) {
        ViewParent parent = choicerView.getParent();
        if (parent != holder) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(choicerView);
            }
            holder.addView(choicerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void enable() {
        choicerView.setEnabled(true);
        choicerView.setSelectable(true);
    }

    /**
     * The chooser takes no more choices: it is disabled and shows the account only.
     */
    public static void releaseView(AccountChoicerView view) {
        if (view != null) {
            view.setEnabled(false);
            view.setSelectable(false);
        }
    }
}
