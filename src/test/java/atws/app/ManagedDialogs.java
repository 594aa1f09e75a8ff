package atws.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A screen's managed dialog shown as the platform shows it (Robolectric's showDialog asks only the one-argument
 * onCreateDialog, which the screens don't write, and hands its arguments to none): showDialog(id, args), and its
 * dismissDialog and removeDialog, are the framework's own.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity m_activity;
    private Integer m_lastShown;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        m_lastShown = id;
        return reflector(Platform.class, m_activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Platform.class, m_activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Platform.class, m_activity).removeDialog(id);
    }

    @Override
    public Integer getLastShownDialogId() {
        return m_lastShown;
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
