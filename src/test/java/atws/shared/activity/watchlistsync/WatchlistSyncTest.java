package atws.shared.activity.watchlistsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.resources.StringIds;
import atws.shared.resources.StringResources;
import data.contract.ContractDetails;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchlistSyncTest {

    @Before
    public void setUp() {
        StringResources.init(RuntimeEnvironment.getApplication());
    }

    private static PersistentQuotesPage page(String name, int... conids) {
        PersistentQuotesPage page = new PersistentQuotesPage(name);
        for (int conid : conids) {
            page.getQuotes().add(new ContractDetails(conid, "SMART"));
        }
        return page;
    }

    private static String keys(PersistentQuotesPage page) {
        StringBuilder sb = new StringBuilder(page.getName()).append(':');
        for (ContractDetails quote : page.getQuotes()) {
            sb.append(quote.getKey()).append(' ');
        }
        return sb.toString().trim();
    }

    private static Vector<PersistentQuotesPage> pages(PersistentQuotesPage... pages) {
        Vector<PersistentQuotesPage> v = new Vector<>();
        for (PersistentQuotesPage p : pages) {
            v.add(p);
        }
        return v;
    }

    @Test
    public void theCloudFileCarriesEachWatchlistWithItsContracts() throws Exception {
        PersistentQuotesPage tech = page("Tech & Co", 265598);
        tech.getQuotes().add(new ContractDetails(272093, "NYSE"));
        byte[] file = ConfigWriter.write(pages(tech, page("Empty")));
        Vector<PersistentQuotesPage> read = WatchlistConfig.parseWatchlists(file);
        assertEquals(2, read.size());
        assertEquals("Tech & Co:265598 272093@NYSE", keys(read.get(0)));
        assertEquals("Empty:", keys(read.get(1)));
    }

    @Test
    public void mergeAppendsOrOverwritesSyncedPagesAndAddsNewImportsWithinLimits() {
        List<String> info = new ArrayList<>();
        Vector<PersistentQuotesPage> appended = WatchlistConfig.mergeWatchlists(pages(page("A", 1, 2)),
                pages(page("A", 2, 3), page("Z", 9)), pages(page("A", 7), page("B", 4)), StringIds.APPEND, info);
        assertEquals(2, appended.size());
        assertEquals("A:1@SMART 2@SMART 3@SMART", keys(appended.get(0)));
        assertEquals("B:4@SMART", keys(appended.get(1)));

        Vector<PersistentQuotesPage> overwritten = WatchlistConfig.mergeWatchlists(pages(page("A", 1, 2)),
                pages(page("A", 3, 2)), pages(), StringIds.OVERWRITE, info);
        assertEquals("A:3@SMART 2@SMART", keys(overwritten.get(0)));
        assertTrue(info.isEmpty());

        int[] many = new int[101];
        for (int i = 0; i < many.length; i++) {
            many[i] = 100 + i;
        }
        Vector<PersistentQuotesPage> truncated = WatchlistConfig.mergeWatchlists(pages(), pages(), pages(page("Big", many)),
                StringIds.APPEND, info);
        assertEquals(100, truncated.get(0).getQuotes().size());
        assertEquals(1, info.size());
    }

    @Test
    public void selectedWatchlistsAreOnlyThePickedPages() {
        List<WatchlistSelection> user = new ArrayList<>();
        user.add(new WatchlistSelection(page("A", 1), true, false));
        user.add(new WatchlistSelection(page("B", 2), false, false));
        List<WatchlistSelection> account = new ArrayList<>();
        account.add(new WatchlistSelection(page("C", 3), false, true));
        Vector<PersistentQuotesPage> selected = WatchlistConfig.getSelectedWatchlists(new WatchlistGroup(user), new WatchlistGroup(account));
        assertEquals(1, selected.size());
        assertEquals("A:1@SMART", keys(selected.get(0)));
    }
}
