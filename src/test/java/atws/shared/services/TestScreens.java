package atws.shared.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.options.AppBootstrap;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;

import java.lang.reflect.Proxy;

/**
 * ServiceLocator's provider for tests that run without the app's own (atws.app is not in the build): the
 * Robolectric application, and one activity class for every screen asked for.
 */
public final class TestScreens {

    /**
     * What the app's start sets up for the shared code (settings, texts, the platform in the foreground), and
     * this provider.
     */
    public static void startApp(Application app, Class<? extends Activity> screen) {
        AppBootstrap.start();
        AppUtils.init(app);
        AppPersistentSettings.init(app);
        StringResources.init(app);
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return true;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        }.onForeground();
        install(app, screen);
    }

    public static void install(final Application app, final Class<? extends Activity> screen) {
        final ApplicationProvider provider = proxy(ApplicationProvider.class, (name, args) ->
                name.equals("getApplication") || name.equals("getContext") ? app : null);
        final ActivityClassProvider classes = proxy(ActivityClassProvider.class, (name, args) ->
                name.equals("getDebitCardIntent") ? new Intent((Context) args[0], screen).putExtra("prn", (String) args[1]) : screen);
        ServiceLocator.setProvider(proxy(AppServices.class, (name, args) ->
                name.equals("getApplicationProvider") ? provider : name.equals("getActivityClassProvider") ? classes : null));
    }

    interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : answer.answer(method.getName(), args));
    }
}
