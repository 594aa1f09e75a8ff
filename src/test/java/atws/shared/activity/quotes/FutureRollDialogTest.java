package atws.shared.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import atws.shared.resources.StringResources;
import atws.shared.services.DialogFactory;
import contract.PromptRequest;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import prompts.PromptQueue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FutureRollDialogTest {

    /** A screen that builds its dialogs through the app's dialog factory, as the screens do. */
    public static class OrderScreen extends Activity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return new DialogFactory().createDialog(id, this);
        }
    }

    private static PromptRequest prompt(String id, String text) {
        FixMessageBuffer m = new FixMessageBuffer("R");
        m.add(FixTags.REQUEST_ID.create(id));
        m.add(FixTags.TEXT.create(text));
        m.add(FixTags.OPTIONS.create("Roll;Keep"));
        return new PromptRequest(new FeaturesMessage(m.encodeValue()));
    }

    private static List<Button> buttons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void eachQueuedRolloverPromptIsAskedInTurn() {
        StringResources.init(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(OrderScreen.class).setup().get();
        PromptQueue.getInstance().add(prompt("1", "ESZ6 expires: roll to ESH7?"));
        PromptQueue.getInstance().add(prompt("2", "NQZ6 expires: roll to NQH7?"));

        screen.showDialog(60);
        Dialog first = ShadowDialog.getLatestDialog();
        List<Button> answers = buttons(first.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(2, answers.size());
        assertEquals("Roll", answers.get(0).getText().toString());
        assertTrue(PromptQueue.getInstance().hasMore());

        answers.get(0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertFalse(PromptQueue.getInstance().hasMore());
    }
}
