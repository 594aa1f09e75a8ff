package atws.shared.recentsearch;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecentSearchDbTest {

  private static List<String> symbols(List<RecentSearchItem> items) {
    List<String> result = new ArrayList<>();
    for (RecentSearchItem item : items) {
      result.add(item.symbol);
    }
    return result;
  }

  /** A symbol saved again moves to the top instead of being stored twice; a query matches the start of symbols. */
  @Test
  public void savesAndSearches() {
    RecentSearchDb db = new RecentSearchDb(RuntimeEnvironment.getApplication());
    db.save(new RecentSearchItem("IBM", 1));
    db.save(new RecentSearchItem("IBKR", 2));
    db.save(new RecentSearchItem("AAPL", 3));
    db.save(new RecentSearchItem("IBM", 4));
    assertEquals(List.of("IBM", "AAPL", "IBKR"), symbols(db.search(null)));
    assertEquals(List.of("IBM", "IBKR"), symbols(db.search("IB")));
  }

  /** With 103 rows the three oldest go, and the table keeps 100. */
  @Test
  public void trimKeepsTheNewestHundred() {
    RecentSearchDb db = new RecentSearchDb(RuntimeEnvironment.getApplication());
    for (int i = 0; i < 103; i++) {
      db.save(new RecentSearchItem(String.format("X%03d", i), 1000 + i));
    }
    db.trimOldEntries();
    assertEquals(100, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "recentSearch"));
    assertEquals(List.of(), symbols(db.search("X002")));
    assertEquals(List.of("X003"), symbols(db.search("X003")));
  }
}
