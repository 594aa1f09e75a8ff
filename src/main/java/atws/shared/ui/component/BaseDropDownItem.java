package atws.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;

/**
 * The drop-down wheel of a picker laid out in the given layout.
 */
public class BaseDropDownItem extends DropDownWheelView {

    public BaseDropDownItem(ViewGroup parentLayout, View.OnClickListener itemClickListener, String referenceText) {
        super(parentLayout.getContext(), itemClickListener, referenceText);
    }
}
