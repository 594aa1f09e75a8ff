/*
 * Repeats a click on the held view each time a touch repeat fires.
 */
package atws.shared.ui;

import android.view.View;

public class ClickRepeatListener extends RepeatableTouchListener {
    @Override
    public void onRepeat(View view) {
        view.performClick();
    }
}
