package atws.activity.config;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * A settings screen whose layout holds its own title bar and preference page.
 */
public abstract class ConfigBaseActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        setTheme(R.style.NewTwsConfigTheme);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        requestTitleWindow();
        setContentLayout();
        initToolbar(savedInstanceState);
    }

    protected abstract void setContentLayout();

    protected void initToolbar(Bundle savedInstanceState) {
    }
}
