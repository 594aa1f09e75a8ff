package atws.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import atws.app.R;

/**
 * The action bar at the foot of a screen (its saveDiscardContainer): a button for the action and,
 * when given, one for a second action.
 */
public class ActionButton {

    private final ViewGroup m_container;

    public ActionButton(View root, String text, Runnable action, String secondText, Runnable secondAction) {
        m_container = (ViewGroup) root.findViewById(R.id.saveDiscardContainer);
        if (secondText != null) {
            addButton(secondText, secondAction);
        }
        addButton(text, action);
    }

    private void addButton(String text, final Runnable action) {
        Button button = new Button(m_container.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.run();
                }
            }
        });
        m_container.addView(button);
    }

    public View getView() {
        return m_container;
    }
}
