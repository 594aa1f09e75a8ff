/*
 * Provides a keystore test page whose buttons generate, delete, encrypt with and decrypt with one
 * fixed key alias. Encryption turns the input text into UTF-8 bytes, encrypts them with the
 * keystore accessor, writes the Base64 result into the encrypted field, and shows it. Decryption
 * reads that field back, Base64-decodes it, decrypts it and shows the UTF-8 text. The accessor is
 * built once when the view is created, and a checkbox switches it between legacy and key-spec
 * generation. Failures show up in a toast and in the status view, and showStatus also logs them.
 */
package atws.activity.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import utils.AppLogger;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.app.AppUtils;
import atws.shared.auth.token.AndroidKeyStoreAccessor;

import com.connection.auth2.AuthType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.NoSuchPaddingException;

public class DebugFingerprintFragment extends BaseFragment {
    private static final AppLogger LOG = new AppLogger("F DEBUG:");

    private TextView encryptedView;
    private TextView dataView;
    private TextView statusView;
    /**
     * Stays null if the accessor's constructor threw; the checkbox listener checks for that.
     */
    private KeystoreEncryptor keystore;

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.debug_fingerprint_fragment, container, false);

        dataView = rootView.findViewById(R.id.data_to_encrypt);
        encryptedView = rootView.findViewById(R.id.encryped_data);
        {
            Button btn_generate = rootView.findViewById(R.id.btn_generate);
            btn_generate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four buttons use this same alias literal, so encrypt and decrypt only
                    // round-trip while every copy matches.
                    generateKey("IB_KEYSTORE_TEST_KEY_ALIAS");
                }
            });
        }
        {
            Button btn_delete = rootView.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteKey("IB_KEYSTORE_TEST_KEY_ALIAS");
                }
            });
        }
        {
            Button btn_encode = rootView.findViewById(R.id.btn_encode);
            btn_encode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String alias = "IB_KEYSTORE_TEST_KEY_ALIAS";
                    String clearText = dataView.getText().toString();
                    encryptText(alias, clearText);
                }
            });
        }
        {
            Button btn_decode = rootView.findViewById(R.id.btn_decode);
            btn_decode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String alias = "IB_KEYSTORE_TEST_KEY_ALIAS";
                    String encryptedText = encryptedView.getText().toString();
                    decryptText(alias, encryptedText);
                }
            });
        }
        {
            CheckBox useLegacyEncryption = rootView.findViewById(R.id.use_legacy_encryption);
            useLegacyEncryption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only affects key generation through supportsKeyGenParameterSpec, so it
                    // matters for keys generated after the box is toggled.
                    if (keystore != null) {
                        keystore.setLegacyEncryption(isChecked);
                    }
                }
            });
        }
        statusView = rootView.findViewById(R.id.status);

        // Must come after statusView is found, because a constructor failure is reported through
        // showStatus, which writes to statusView.
        initKeystore();
        return rootView;
    }

    private void initKeystore() {
        try {
            keystore = new KeystoreEncryptor();
        } catch (final Exception ex) {
            showStatus(ex.toString());
        }
    }

    private void generateKey(String alias) {
        try {
            // Uses the fragment's current context; any failure, including a null keystore, lands
            // in the catch below.
            keystore.generateStoreKey(AuthType.NONE, alias, 0, false, getContext());
            showStatus("New key pair generated!! " + alias);
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Exception " + ex.getMessage() + " occured", Toast.LENGTH_LONG).show();
            showStatus(ex.toString());
        }
    }

    /**
     * Asks first, and deletes only when the user taps Yes.
     */
    private void confirmDeleteKey(final String alias) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("Delete Key")
                .setMessage("Do you want to delete the key \"" + alias + "\" from the keystore?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // delete
                        try {
                            // Only KeyStoreException is caught here, unlike the other actions,
                            // which catch every Exception.
                            keystore.deleteKey(alias);
                        } catch (final KeyStoreException ex) {
                            Toast.makeText(getContext(), "Exception " + ex.getMessage() + " occured", Toast.LENGTH_LONG).show();
                            showStatus(Log.getStackTraceString(ex));
                        }
                        // Runs whether or not the delete failed, so the dialog always closes after
                        // Yes.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void encryptText(final String alias, String clearText) {
        try {
            // Fixed UTF-8 on both sides keeps the decrypt step's bytes-to-text conversion
            // symmetric with this one.
            byte[] plainData = clearText.getBytes("UTF-8");
            // Base64.DEFAULT breaks output into lines and ends it with a newline, which the
            // DEFAULT decode below accepts.
            String base64Encrypted = Base64.encodeToString(keystore.encryptWithAlias(alias, plainData), Base64.DEFAULT);
            showStatus(clearText + "\n" + alias + " encrypted: \n" + base64Encrypted);
            // Filling the encrypted field lets the decrypt button act on this result directly.
            encryptedView.setText(base64Encrypted);
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Exception " + ex.getMessage() + " occured", Toast.LENGTH_LONG).show();
            showStatus(Log.getStackTraceString(ex));
        }
    }

    public void decryptText(final String alias, String encryptedBase64Text) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below reports like
            // any other failure.
            byte[] encryptedData = Base64.decode(encryptedBase64Text, Base64.DEFAULT);
            byte[] decryptedData = keystore.decryptWithAlias(alias, encryptedData);
            String plainText = new String(decryptedData, 0, decryptedData.length, "UTF-8");
            // Writes the view directly instead of calling showStatus, so a successful decrypt is
            // not logged.
            statusView.setText(encryptedBase64Text + "\n" + alias + " decrypted to: \n" + plainText);
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Exception " + ex.getMessage() + " occured", Toast.LENGTH_LONG).show();
            showStatus(Log.getStackTraceString(ex));
        }
    }

    /**
     * Every call goes both to the status view and to the log.
     */
    public void showStatus(final String s) {
        statusView.setText(s);
        LOG.log(s, true);
    }

    /**
     * Re-declares the accessor's protected methods inside this package, which makes them callable
     * from the enclosing fragment.
     */
    private static class KeystoreEncryptor extends AndroidKeyStoreAccessor {

        /**
         * A Boolean rather than a boolean, so null can mean "not chosen yet".
         */
        private Boolean legacyEncryption;

        public KeystoreEncryptor() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        }

        @Override
        protected boolean isDebugLogging() {
            // Debug logging follows the build type.
            return AppUtils.isDebugBuild();
        }

        @Override
        protected byte[] encryptWithAlias(String keyAlias, byte[] data) throws IOException, InvalidKeyException,
                KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
            return super.encryptWithAlias(keyAlias, data);
        }

        @Override
        protected byte[] decryptWithAlias(String keyAlias, byte[] data) throws IOException,
                InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
            return super.decryptWithAlias(keyAlias, data);
        }

        @Override
        protected void deleteKey(String keyAlias) throws KeyStoreException {
            super.deleteKey(keyAlias);
        }

        @Override
        protected boolean supportsKeyGenParameterSpec() {
            // unset means the platform default, otherwise legacy encryption disables the key spec
            return legacyEncryption == null ? super.supportsKeyGenParameterSpec() : !legacyEncryption;
        }

        /**
         * Once called, the field is never null again, so the platform default comes back only with
         * a new accessor, that is, a recreated view.
         */
        public void setLegacyEncryption(boolean legacyEncryption) {
            this.legacyEncryption = legacyEncryption;
        }
    }

    @Override
    public String toString() {
        // Used as the tab label by the pager adapter.
        return "Fingerprint";
    }

    @Override
    public PageType.BaseActivityType getActivityType() {
        return PageType.BaseActivityType.DEFAULT;
    }
}
