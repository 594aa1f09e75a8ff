package atws.shared.persistent;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListStorageTest {

  /** Stores each item as its fields; an encodeItem/decodeItem pair is applied to every field. */
  private static class PairStorage extends ListStorage<List<String>> {
    @Override
    protected String getName() {
      return "pairs";
    }

    @Override
    protected List<String> toFields(List<String> item) {
      return item;
    }

    @Override
    protected List<String> fromFields(List<String> fields) {
      return fields;
    }

    @Override
    protected String encodeItem(String s) {
      return new StringBuilder(s).reverse().toString();
    }

    @Override
    protected String decodeItem(String s) {
      return new StringBuilder(s).reverse().toString();
    }

    void set(List<List<String>> items) {
      setItems(items);
    }

    List<List<String>> get() {
      return getItems();
    }
  }

  /** Items and their fields come back in order; an empty field comes back as null. */
  @Test
  public void roundTrip() {
    PairStorage stored = new PairStorage();
    stored.set(Arrays.asList(Arrays.asList("AAPL", "NASDAQ"), Arrays.asList("IBM", "", "NYSE")));
    PairStorage loaded = new PairStorage();
    loaded.loadFromString(stored.serialize());
    assertEquals(Arrays.asList(Arrays.asList("AAPL", "NASDAQ"), Arrays.asList("IBM", null, "NYSE")), loaded.get());
  }
}
