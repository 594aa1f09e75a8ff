/*
 * Hosts the login options screen in the login_options_appcompat layout and shows the twsToolbar0
 * toolbar, whose navigation view acts the same as the back key.
 */
package atws.activity.config;

import android.os.Bundle;
import android.view.View;

import atws.app.R;
import atws.shared.ui.TwsToolbar;

/**
 * This Activity is responsible for maintaining Login Options tab settings
 */
public class LoginOptionsActivity extends ConfigBaseActivity {

  @Override
  protected void initToolbar(Bundle saveInstanceState) {
    TwsToolbar twsToolbar = (TwsToolbar) findViewById(R.id.twsToolbar0);
    twsToolbar.getNavigationView().setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        }
    );
    twsToolbar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void setContentLayout() {
    setContentView(R.layout.login_options_appcompat);
  }

}
