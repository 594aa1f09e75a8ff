package atws.shared.activity.partitions;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The short animation of a partitioned portfolio row that expands or collapses. The model adds the
 * row changes as actions; they run when the animation ends (or at once through runNow), followed
 * by the end action. It runs only on a shown view that has actions to apply.
 */
public class PartitionRowAnimation extends AlphaAnimation {
    private static final long DURATION = 150;

    private final String m_rowId;
    private final View m_view;
    private final List<Runnable> m_actions = new ArrayList<>();
    private Runnable m_endAction;
    private boolean m_done;

    public PartitionRowAnimation(String rowId, View view) {
        super(0.6f, 1f);
        m_rowId = rowId;
        m_view = view;
        setDuration(DURATION);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public String getRowId() {
        return m_rowId;
    }

    public void addAction(Runnable action) {
        m_actions.add(action);
    }

    public void setEndAction(Runnable endAction) {
        m_endAction = endAction;
    }

    public boolean isRunnable() {
        return !m_actions.isEmpty() && m_view != null && m_view.isShown();
    }

    /**
     * Applies the actions and the end action once.
     */
    public void runNow() {
        if (m_done) {
            return;
        }
        m_done = true;
        for (Runnable action : m_actions) {
            action.run();
        }
        if (m_endAction != null) {
            m_endAction.run();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        runNow();
    }
}
