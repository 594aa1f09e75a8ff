package atws.app;

import java.security.Security;

import atws.shared.auth.token.MemoryKeyStoreProvider;

/**
 * The app on Robolectric as on a device: the device's key store (AndroidKeyStore, which Robolectric lacks) is the
 * tests' in-memory one, there before the app starts.
 */
public class DeviceApp extends TwsApp {

    @Override
    public void onCreate() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new MemoryKeyStoreProvider());
        }
        super.onCreate();
    }
}
