package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account2.Control;
import com.connection.fix.FixUtils;
import java.util.Arrays;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.TagBase;
import messages.fix.FixTags;
import org.junit.Test;

public class AccountListTest {

    @Test
    public void accountRequestsCarryTheirKind() {
        FeaturesMessage managed = new FeaturesMessage(ManagedAccount.createModel("U1").encodeValue());
        assertEquals("am", managed.getType());
        assertEquals("U1", FixTags.ACCOUNT_NAME.get(managed.getFields()));
        FeaturesMessage groups = new FeaturesMessage(new OnDemandAccount(LineWriter.AccountType.GROUP).encodeValue());
        assertEquals("ag", groups.getType());
        assertEquals("G", FixTags.ACCOUNT_TYPE.get(groups.getFields()));
    }

    @Test
    public void anAccountsMessageGivesItsListsAndAccounts() {
        FixMessageBuffer m = new FixMessageBuffer("ag");
        m.add(FixTags.TITLE.create("Accounts"));
        m.add(FixTags.ACCOUNT_NAMES.create("U1" + TagBase.LIST_SEPARATOR + "U2" + TagBase.LIST_SEPARATOR));
        m.add(FixTags.ACCOUNT_ALIASES.create("Main"));
        m.add(FixTags.ACCOUNT_GROUP.create("Groups"));
        m.add(FixTags.ACCOUNT_ENTRY.create("G1"));
        m.add(FixTags.ACCOUNT_NAME.create("U1"));
        m.add(FixTags.ACCOUNT_ENTRY.create("G2"));
        AccountList list = new AccountList(new FeaturesMessage(m.encodeValue()));

        assertEquals("Accounts", list.getTitle());
        assertEquals(2, list.getAccounts().size());
        assertEquals("Main", list.getAccounts().get(0).getAlias());
        assertNull(list.getAccounts().get(1).getAlias());
        MessageList groups = (MessageList) list.getMessageLists().get(0);
        assertEquals("Groups", groups.getFirstText());
        assertEquals(2, groups.getItems().size());
        assertEquals("U1", ((FixMessageBuffer) groups.getItems().get(0)).getValue(FixTags.ACCOUNT_NAME.getNumber()));
    }

    @Test
    public void aTagTheTableDoesNotKnowIsSkipped() {
        FixMessageBuffer m = new FixMessageBuffer("ag");
        m.add(FixTags.ACCOUNT_GROUP.create("Groups"));
        m.add(FixTags.ACCOUNT_ENTRY.create("G1"));
        String text = m.encodeValue().replace(FixUtils.SOH + "10=", FixUtils.SOH + "9999=x" + FixUtils.SOH + "10=");
        MessageList groups = (MessageList) new AccountList(new FeaturesMessage(text)).getMessageLists().get(0);
        assertEquals(1, groups.getItems().size());
    }

    @Test
    public void sharedAccountsAndTheirAllocationDataWait() {
        Account group = new Account("G1", "G1", null);
        Account child = new Account("U1", "G1", "A1");
        assertEquals("U1/G1", child.getKey());
        assertEquals(group, new Account("G1", "G1", "any"));

        AllocationManager allocation = Control.getInstance().getAllocation();
        allocation.setSharedChildren(group, Arrays.asList(child));
        assertTrue(group.isShared());
        assertTrue(child.isUsedByOthers());
        assertEquals(Arrays.asList(group), child.getSharedParents());

        final boolean[] ready = new boolean[1];
        AllocationDataListener listener = new AllocationDataListener("test") {
            @Override
            protected void onAllDataReady() {
                ready[0] = true;
            }
        };
        listener.subscribe();
        assertFalse(ready[0]);
        allocation.getRegistry().onDataReceived(AllocationRegistry.DataType.GROUPS_PROFILES);
        assertTrue(ready[0]);
        listener.unsubscribe();
    }
}
