package atws.shared.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;
import contract.ContractId;
import data.contract.ContractDetails;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuotesPageTrackerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        AppPersistentSettings.init(app);
        PersistentStorageManager.init(app);
        StringResources.init(app);
        UserPersistentStorage.init("trader1", app);
    }

    @Test
    public void aUserStartsWithOnePageAndCanSwitchAddAndRemovePages() {
        QuotesPageTracker tracker = new QuotesPageTracker();
        assertEquals(1, tracker.getPageCount());
        assertTrue(tracker.addNamedPage("Tech"));
        assertEquals(0, tracker.getCurrentIndex());
        assertFalse(tracker.removePage(0));
        tracker.selectPage(2);
        assertEquals(3, tracker.getPageCount());
        assertTrue(tracker.removePage(1));
        assertEquals(1, tracker.getCurrentIndex());
        assertTrue(tracker.isNameFree("Energy"));
    }

    @Test
    public void pagesAndRowsStopAtTheirLimits() {
        QuotesPageTracker tracker = new QuotesPageTracker();
        while (tracker.getPageCount() < QuotesPageTracker.MAX_PAGES) {
            assertTrue(tracker.addUntitledPage());
        }
        assertFalse(tracker.addPage("one more"));
        try {
            tracker.selectPage(QuotesPageTracker.MAX_PAGES);
            throw new AssertionError("a page past the limit was selected");
        } catch (IllegalArgumentException expected) {
        }

        QuotePage page = tracker.getCurrentPage();
        for (int i = 0; i < QuotePage.MAX_ROWS; i++) {
            page.addQuote(new ContractDetails(1000 + i, "SMART"));
        }
        ContractDetails held = new ContractDetails(1000, "SMART");
        ContractDetails other = new ContractDetails(new ContractId("265598@SMART", false));
        assertTrue(page.canAddQuote(held));
        assertFalse(page.canAddQuote(other));
        tracker.selectPage(QuotesPageTracker.MAX_PAGES - 1);
        assertEquals(QuotesPageTracker.MAX_PAGES - 1, tracker.indexOfQuote(other));
    }
}
