package atws.activity.fyi;

import android.os.Bundle;
import android.widget.CompoundButton;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.persistent.AppPersistentSettings;

/**
 * The FYI settings: whether FYIs and other messages are pushed to this device (the setting the
 * login and the GCM registration read).
 */
public class FyiSettingsActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.fyi_settings);
        CompoundButton push = (CompoundButton) findViewById(R.id.fyi_push_switch);
        push.setChecked(AppPersistentSettings.instance.isPushEnabled());
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppPersistentSettings.instance.setPushEnabled(checked);
            }
        });
    }
}
