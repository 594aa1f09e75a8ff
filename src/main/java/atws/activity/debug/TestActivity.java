/*
 * Hosts one TestFragment, the fingerprint and PIN test page, through the single-fragment activity
 * base.
 */
package atws.activity.debug;

import atws.activity.base.ActivityFragment;
import atws.activity.base.ActivityMarker;
import atws.activity.base.SingleFragmentActivity;
import atws.shared.activity.base.ActivityListener;

public class TestActivity extends SingleFragmentActivity implements ActivityMarker, ActivityListener {

    @Override
    protected ActivityFragment createFragment() {
        return new TestFragment();
    }
}
