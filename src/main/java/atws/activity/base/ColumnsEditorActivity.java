package atws.activity.base;

import android.app.Activity;

import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.shared.ui.table.ColumnLayout;

/**
 * The columns editor of a table screen: the column chooser edits the layout.
 */
public class ColumnsEditorActivity {

    public static void start(Activity parent, ColumnLayout layout) {
        WebAppColumnsChooserActivity.start(parent, layout);
    }
}
