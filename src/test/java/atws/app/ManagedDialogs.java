package atws.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A screen's managed dialog shown with arguments as the platform shows it (Robolectric's showDialog hands its
 * arguments to no onCreateDialog): showDialog(id, args), and its dismissDialog and removeDialog, are the framework's
 * own; a dialog without arguments stays Robolectric's.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity m_activity;
    private final Set<Integer> m_shown = new HashSet<>();
    private Integer m_lastShown;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        if (args == null) {
            m_lastShown = null;
            return super.showDialog(id, null);
        }
        m_lastShown = id;
        m_shown.add(id);
        return reflector(Platform.class, m_activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        if (m_shown.contains(id)) {
            reflector(Platform.class, m_activity).dismissDialog(id);
        } else {
            super.dismissDialog(id);
        }
    }

    @Implementation
    protected void removeDialog(int id) {
        if (m_shown.remove(id)) {
            reflector(Platform.class, m_activity).removeDialog(id);
        } else {
            super.removeDialog(id);
        }
    }

    @Override
    public Integer getLastShownDialogId() {
        return m_lastShown != null ? m_lastShown : super.getLastShownDialogId();
    }

    @ForType(Activity.class)
    interface Platform {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
