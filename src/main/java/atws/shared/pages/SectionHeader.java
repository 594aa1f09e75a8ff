package atws.shared.pages;

import android.widget.TextView;

/**
 * The header of a section: its title.
 */
public interface SectionHeader {

    TextView getTitleView();
}
