/*
 * Shows a links list whose delegate is a PrivateLabelActivity, which also supplies the help screen
 * id.
 */
package atws.activity.privatelabel;

import atws.activity.links.LinksListActivity;
import atws.shared.activity.links.LinksDelegate;
import atws.shared.activity.phone.PrivateLabelActivity;

public class PrivateLabelInfoActivity extends LinksListActivity {

    private PrivateLabelActivity privateLabelActivity;

    @Override
    protected LinksDelegate createDelegate() {
        privateLabelActivity = new PrivateLabelActivity();
        return privateLabelActivity;
    }

    @Override
    protected int getHelpScreenId() {
        // Depends on createDelegate having run first; before that the field is null.
        return privateLabelActivity.getHelpScreenId();
    }
}
