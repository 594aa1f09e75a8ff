package atws.shared.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.pageconfig.PageConfigContext;

import login.LoginParams;

/**
 * A login screen as its logic (LoginActLogic) sees it: its views and dialogs, the login button,
 * the server's answer. An embedded screen is the full-access login within a running session.
 */
public interface LoginView {

    Activity activity();

    default Activity getActivity() {
        return activity();
    }

    <T extends View> T findViewById(int id);

    boolean showDialog(int id, Bundle args);

    void onLoginPressed(View view, LoginParams params);

    default void handleClick(View view, LoginParams params) {
        onLoginPressed(view, params);
    }

    boolean isFullAccessMode();

    default boolean isEmbedded() {
        return isFullAccessMode();
    }

    /**
     * The login screen's own menu items; none by default.
     */
    default List<PageConfigContext<? extends Object>> getPageConfigItems() {
        return new ArrayList<>();
    }
}
