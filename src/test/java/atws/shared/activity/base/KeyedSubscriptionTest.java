package atws.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KeyedSubscriptionTest {

    private static class Recorder extends KeyedSubscription<Activity, String, String> {
        final List<String> calls = new ArrayList<>();

        @Override public void bindActivity(Activity activity) { }
        @Override public void unbindActivity(Activity activity) { }
        @Override protected void doSubscribe() { calls.add("sub " + getKey() + "/" + getParam()); }
        @Override protected void doUnsubscribe(String oldKey) { calls.add("unsub " + oldKey); }
    }

    @Test
    public void keyIsKeptUntilResumedThenFollowsChangesAndPauses() {
        Recorder r = new Recorder();
        r.changeKey("IBM", "p1");
        assertTrue(r.calls.isEmpty());
        assertFalse(r.isSubscribed());

        r.resume();
        r.changeKey("IBM", "p2");
        r.pause();
        r.changeKey("MSFT", null);
        r.resume();
        assertEquals(List.of("sub IBM/p1", "unsub IBM", "sub MSFT/null"), r.calls);
        assertTrue(r.isSubscribed());
    }

    @Test
    public void unsubscribeAndClearDropsTheKey() {
        Recorder r = new Recorder();
        r.resume();
        r.changeKey("IBM", "p");
        r.unsubscribeAndClear("IBM", true);
        assertNull(r.getKey());
        assertFalse(r.isSubscribed());
        r.resume();
        assertEquals(List.of("sub IBM/p", "unsub IBM"), r.calls);
    }
}
