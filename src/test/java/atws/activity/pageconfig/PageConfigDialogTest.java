package atws.activity.pageconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;

/**
 * A page's menu (dialog 82 of the screens): a row for each of the page's items; a check box row flips its value and
 * stays open, an action row runs and closes the menu; the page enables the rows by their titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageConfigDialogTest {

    private static View row(PageConfigDialog menu, String id) {
        ArrayList<View> found = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void theMenuShowsThePageItemsAndRunsTheTappedOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ran = new ArrayList<>();
        PageConfigContext<Boolean> columns = new PageConfigContext<>("Show columns", PageConfigContext.ItemType.CHECK_BOX,
                () -> ran.add("columns"), false, "Columns");
        PageConfigContext<Object> refresh = new PageConfigContext<>("Refresh", PageConfigContext.ItemType.ACTION,
                () -> ran.add("refresh"), null, "Refresh");
        PageConfigDialog menu = new PageConfigDialog(screen, new PageConfigProvider() {
            @Override
            public List<PageConfigContext<? extends Object>> getContexts() {
                return Arrays.asList(columns, refresh);
            }

            @Override
            public void refresh2() {
            }
        }, false);
        menu.show();

        View columnsRow = row(menu, "Columns");
        CheckBox check = (CheckBox) columnsRow.findViewById(R.id.page_config_check);
        assertFalse(check.isChecked());
        columnsRow.performClick();
        assertTrue(check.isChecked());
        assertTrue(columns.getValue());
        assertTrue(menu.isShowing());
        assertEquals(View.GONE, row(menu, "Refresh").findViewById(R.id.page_config_check).getVisibility());

        menu.setItems(Collections.singletonList(new Pair<>("Show columns", Boolean.FALSE)));
        assertFalse(columnsRow.isEnabled());
        row(menu, "Refresh").performClick();
        assertEquals("[columns, refresh]", ran.toString());
        assertFalse(menu.isShowing());
    }
}
