package atws.shared.auth.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import atws.ibkey.IbKeyCrypto;
import atws.shared.app.AppState;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.TestScreens;

import com.connection.auth2.AuthType;
import com.connection.auth2.EncryptedData;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The key store cipher, on an in-memory key store under the AndroidKeyStore name (Robolectric has none). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidKeyStoreAccessorTest {

    @Before
    public void installKeyStore() {
        MemoryKeyStoreProvider.KEYS.clear();
        MemoryKeyStoreProvider.refuseKeys = false;
        Security.addProvider(new MemoryKeyStoreProvider());
        Application app = RuntimeEnvironment.getApplication();
        TestScreens.install(app, Activity.class);
        AppPersistentSettings.init(app);
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    /** The PIN kept for fingerprint login is encrypted under the key store's common key and read back. */
    @Test
    public void keepsThePinUnderTheKeyStoreKey() {
        String kept = IbKeyCrypto.encryptString("2468");
        assertTrue(MemoryKeyStoreProvider.KEYS.containsKey("COMMON_NONE_EXPIRED_KEY"));
        assertFalse(kept.contains("2468"));
        assertEquals("2468", IbKeyCrypto.decryptString(kept));
    }

    /** Where the key store makes no key, a kept token falls back to the app's key; a fingerprint token does not. */
    @Test
    public void fallsBackToTheAppKeyOnlyWhereTheTokenAllows() throws Exception {
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return true;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        };
        MemoryKeyStoreProvider.refuseKeys = true;
        AndroidKeyStoreAccessor accessor = new AndroidKeyStoreAccessor();
        byte[] token = "perm-token-bytes".getBytes(StandardCharsets.UTF_8);

        EncryptedData kept = accessor.encrypt(token, AuthType.PERM_TOKEN);
        assertFalse(kept.isKeyStoreEncrypted());
        assertArrayEquals(token, accessor.decrypt(kept, AuthType.PERM_TOKEN).getData());
        assertNull(accessor.encrypt(token, AuthType.TST_TOKEN));
    }

    /** The fingerprint key expires on Sunday at 1 AM: the coming one, or today's while it is still ahead. */
    @Test
    public void fingerprintKeyExpiresOnSundayOneAm() {
        Calendar wednesday = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 10, 0);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 1, 0).getTimeInMillis(),
                AndroidKeyStoreAccessor.computeExpiryMillis(true, wednesday));
        Calendar sundayNight = new GregorianCalendar(2026, Calendar.DECEMBER, 20, 0, 30);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 1, 0).getTimeInMillis(),
                AndroidKeyStoreAccessor.computeExpiryMillis(true, sundayNight));
    }
}
