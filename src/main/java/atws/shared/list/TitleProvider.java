package atws.shared.list;

import android.widget.TextView;

/**
 * A list's title view.
 */
public interface TitleProvider {
    TextView getTitleView();
}
