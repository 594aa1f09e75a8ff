package atws.shared.ui.table;

import android.app.Activity;
import android.view.View;

import android.support.v4.app.Fragment;

/**
 * Where a table is shown: its activity and the views it finds there.
 */
public interface TableHost {
    Activity getActivity();

    View findViewById(int id);

    /**
     * A table shown in an activity.
     */
    class ActivityHost implements TableHost {
        private final Activity m_activity;

        public ActivityHost(Activity activity) {
            m_activity = activity;
        }

        @Override
        public Activity getActivity() {
            return m_activity;
        }

        @Override
        public View findViewById(int id) {
            return m_activity.findViewById(id);
        }
    }

    /**
     * A table shown in a fragment.
     */
    class FragmentHost implements TableHost {
        private final Fragment m_fragment;

        public FragmentHost(Fragment fragment) {
            m_fragment = fragment;
        }

        /**
         * A table shown in a screen's page fragment.
         */
        public FragmentHost(atws.activity.base.ActivityFragment fragment) {
            this(fragment.getFragment());
        }

        @Override
        public Activity getActivity() {
            return m_fragment.getActivity();
        }

        @Override
        public View findViewById(int id) {
            View view = m_fragment.getView();
            return view != null ? view.findViewById(id) : null;
        }
    }
}
