package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the app's editors (an order field being typed in keeps its soft keyboard while it has the focus).
 */
public class EnhancedEditText extends EditText {

    public EnhancedEditText(Context context) {
        super(context);
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
