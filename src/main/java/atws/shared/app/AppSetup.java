package atws.shared.app;

import atws.shared.options.AppBootstrap;

/**
 * The app's first setup step: makes the app context (AppBootstrap).
 */
public class AppSetup {

    public AppSetup() {
        AppBootstrap.start();
    }
}
