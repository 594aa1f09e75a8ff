/*
 * Builds the launch view from the startup layout, filling in the logo text, the logo image and the
 * version label with the build suffix appended. It keeps no state, so recreating it draws the same
 * content again.
 */
package atws.activity.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.app.R;
import atws.shared.util.ViewUtils;

public class StartupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.startup, container, false);
        ((TextView) root.findViewById(R.id.text_launch_logo)).setText("Acme Trader");
        ((ImageView) root.findViewById(R.id.image_launch_logo)).setImageResource(R.drawable.ib_icon);
        ((TextView) root.findViewById(R.id.text_version)).setText("8.3.962" + ViewUtils.getBuildSuffix());
        return root;
    }

}
