package app.json.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import contract.model.ContractGroup;
import contract.model.ContractSnapshot;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class JsonSchemaTest {

  /** A nested contract payload builds to snapshots of groups of contracts, each level from its own fields. */
  @Test
  public void buildsSnapshots() throws Exception {
    JSONObject payload = new JSONObject("{\"expiries\":[{\"expiry\":20240621,\"back\":["
        + "{\"expiry\":20240920,\"desc\":\"Sep\",\"contracts\":[{\"conid\":\"101\",\"rdesc\":\"Put\",\"ldesc\":\"Call\",\"regular\":true,\"strategy\":\"SPREAD\"}]},"
        + "{\"expiry\":20241220,\"desc\":\"Dec\",\"contracts\":[]}]}]}");
    List<ContractSnapshot> snapshots = new JsonSchema.ExpiryList(0, payload).build();

    assertEquals(1, snapshots.size());
    assertEquals(20240621L, snapshots.get(0).getTimestamp());
    List<ContractGroup> groups = snapshots.get(0).getGroups();
    assertEquals(2, groups.size());
    assertEquals("Sep", groups.get(0).getLabel());
    assertEquals(Long.valueOf(20240920L), groups.get(0).getExpiry());
    assertTrue(groups.get(1).getRules().isEmpty());
    assertEquals(1, groups.get(0).getRules().size());
  }
}
