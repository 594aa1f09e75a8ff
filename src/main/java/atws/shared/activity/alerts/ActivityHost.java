/*
 * Lets shared alert code reach an activity's views, intent and result without depending on a
 * concrete activity class.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public interface ActivityHost {
    Activity getActivity();
    View findViewById(int id);
    Intent getIntent();
    void setResult(int result);

    void setResult(int resultCode, Intent intent);
    void setResultCode(int code);
}
