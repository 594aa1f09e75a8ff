package atws.shared.activity.pageconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import atws.shared.AppResources;

public class PageConfigContextTest {

    @Test
    public void itemTypesGroupAndDismissAsTheMenuShowsThem() {
        PageConfigContext.ItemType text = PageConfigContext.ItemType.TEXT_FIELD;
        assertTrue(text.isActionLike());
        assertTrue(text.isDismissing());
        assertFalse(text.isCheckBox());
        assertFalse(PageConfigContext.ItemType.CHECK_BOX.isDismissing());
        assertTrue(PageConfigContext.ItemType.CHECK_BOX_DISMISS.isCheckBox());
        assertFalse(PageConfigContext.ItemType.ACTION_DO_NOT_DISMISS.isDismissing());
        assertEquals(AppResources.LayoutRes.page_config_item, PageConfigContext.ItemType.ACTION.getLayout());
    }

    @Test
    public void anItemWithoutIdGetsTheNullIdAndIsEnabled() {
        PageConfigContext<Boolean> item = new PageConfigContext<>("Columns", PageConfigContext.ItemType.CHECK_BOX, null, true, "");
        assertEquals("NULL", item.getId());
        assertTrue(item.isEnabled());
        item.setValue(false);
        assertFalse(item.getValue());
    }
}
