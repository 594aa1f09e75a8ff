package atws.activity.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.image.StartupActivity;

/**
 * The app's launcher (MAIN/LAUNCHER): hands on to the start screen, with the intent's extras and data, and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, StartupActivity.class);
        Intent launch = getIntent();
        if (launch != null) {
            if (launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
            intent.setData(launch.getData());
        }
        startActivity(intent);
        finish();
    }
}
