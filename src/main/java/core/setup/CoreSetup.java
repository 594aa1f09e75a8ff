package core.setup;

import account2.Control;

/**
 * Sets up the core before the platform uses it: the session's control.
 */
public class CoreSetup {

    public static void init() {
        Control.getInstance();
    }
}
