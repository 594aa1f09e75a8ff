package atws.shared.persistent;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class MapStorageTest {

  /** Keys and values with the separators in them come back as they were, and loading replaces what was there. */
  @Test
  public void roundTrip() {
    Map<String, String> entries = new HashMap<>();
    entries.put("page=1;2", "a;b=c%d");
    entries.put("empty", "");
    MapStorage stored = new MapStorage("sec:");
    stored.setEntries(entries);

    MapStorage loaded = new MapStorage("sec:");
    loaded.setEntries(java.util.Collections.singletonMap("old", "x"));
    loaded.loadFromString(stored.serialize());
    assertEquals(entries, loaded.getEntries());
  }
}
