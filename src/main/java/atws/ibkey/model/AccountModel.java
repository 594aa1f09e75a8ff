package atws.ibkey.model;

import AlvoVik.AuthCallback;
import AlvoVik.AuthDevice;
import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.InitCallback;
import AlvoVik.SecondFactorType;
import AlvoVik.StatusCallback;
import AlvoVik.StringCallback;

import atws.ibkey.IbKeyErrorInfo;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.phone.PhoneLookupListener;
import atws.ibkey.model.phone.PhoneNumber;
import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import com.connection.auth2.AuthToken;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of enabling a user for IB Key on this phone (the enable-user screens drive it): the
 * user's login with password and second factor, the phone the activation code goes to, and the
 * activation with code and PIN. The first user of the phone enables IB Key; a later one is added to
 * it. Each step ends in onSuccess or onFailure of the listener; a result that arrives while no
 * listener is set waits for the next setListener.
 */
public class AccountModel extends IbKeyListenerModel<PhoneLookupListener> {

    public static final String tag = registerId("ACC");

    private PhoneLookupListener listener;
    private final List<Runnable> pending = new ArrayList<>();
    private final boolean firstUser;
    private String user;
    private List<PhoneNumber> phones;
    private String secondFactorCode;
    private final Validator validator = new Validator();

    public AccountModel(IbKeyModelRegistry parent, String key) {
        super(parent, key);
        firstUser = isUnavailable();
    }

    @Override
    protected String getName() {
        return tag;
    }

    @Override
    public void setListener(PhoneLookupListener listener) {
        this.listener = listener;
        if (listener != null) {
            List<Runnable> replay;
            synchronized (pending) {
                replay = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : replay) {
                r.run();
            }
        }
    }

    /**
     * The user that already has IB Key on this phone; null while the phone has none.
     */
    public String getCurrentUser() {
        return firstUser ? null : getAccessor().getPrefString("IbKeyUser");
    }

    /**
     * The first user sets the PIN that guards the key (entered twice).
     */
    public boolean needsPin() {
        return firstUser;
    }

    public List<PhoneNumber> getPhones() {
        return phones;
    }

    public Validator getValidator() {
        return validator;
    }

    public void setSecondFactorCode(String code) {
        secondFactorCode = code;
    }

    @Override
    public void login(final String username, final String password) {
        user = username;
        run("Login", new Runnable() {
            @Override
            public void run() {
                if (firstUser) {
                    getApi().authenticate(isDeviceReady(), username, password, new LoginCallback());
                } else {
                    getApi().loginWithCache(isDeviceReady(), username, password, new LoginCallback());
                }
            }
        });
    }

    /**
     * The second factor the user picked from the list of theirs.
     */
    public void selectAuthToken(final AuthToken token) {
        run("SelectAuth", new Runnable() {
            @Override
            public void run() {
                getApi().authenticateWithRequest(isDeviceReady(), SecondFactorType.fromCode(token.getName()), new LoginCallback());
            }
        });
    }

    public void submitSecondFactor(final SecondFactorType type, final String code) {
        run("SecondFactor", new Runnable() {
            @Override
            public void run() {
                getApi().authenticateWithCallback(isDeviceReady(), code, type, new AuthCallback() {
                    @Override
                    public void onSuccess(ArrayList<AuthDevice> availableMethods) {
                        onPhones(availableMethods);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        failed(errorCode);
                    }
                });
            }
        });
    }

    /**
     * Has the activation code sent to the phone.
     */
    public void sendPhone(final PhoneNumber phone) {
        run("SendPhone", new Runnable() {
            @Override
            public void run() {
                getApi().submitForm(isDeviceReady(), phone.getNumber(), phone.getType().getApiType(), phone.getLocale(), new StringCallback() {
                    @Override
                    public void onResult(boolean success, boolean correctValue, String valueReturned) {
                        final PhoneSendResult result = new PhoneSendResult(success ? null : new IbKeyErrorInfo(ErrorCode.PHONE_DATA_NOT_SET), correctValue, phone.getNumber());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStatusReceived(result);
                            }
                        });
                    }

                    @Override
                    public void onError(final ErrorCode errorCode) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStatusReceived(new PhoneSendResult(new IbKeyErrorInfo(errorCode), false, phone.getNumber()));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The activation code from the text message (or the second factor's code) and the PIN.
     */
    @Override
    public void activate(String activationCode, final String pin) {
        final String code = activationCode == null || activationCode.isEmpty() ? secondFactorCode : activationCode;
        run("Activate", new Runnable() {
            @Override
            public void run() {
                StatusCallback done = new StatusCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            getAccessor().storePrefStringValue("IbKeyUser", user);
                            registerPush();
                            reportGcmRegistration(pin, new Runnable() {
                                @Override
                                public void run() {
                                    succeeded();
                                }
                            });
                        } else {
                            failed(ErrorCode.ACTIVATION_FAILED);
                        }
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        failed(errorCode);
                    }
                };
                if (firstUser) {
                    getApi().verifyCode(isDeviceReady(), code, pin, done);
                } else {
                    getApi().deactivate(isDeviceReady(), code, pin, done);
                }
            }
        });
    }

    @Override
    public void notifyResult(String actionAppName, String postActionData) {
        succeeded();
    }

    @Override
    public void notifyError(String post, String error) {
        failed(ErrorCode.ERROR);
    }

    /**
     * This phone's token for IB Key's push sender at Play services, kept where the report to the server reads it.
     */
    private void registerPush() {
        String sender = StringResources.getString(R.string.gcm_defaultSenderId);
        try {
            String token = InstanceID.getInstance(ServiceLocator.getApplicationProvider().getContext()).getToken(sender, "GCM", null);
            getAccessor().storePrefStringValue("GcmSenderId", sender);
            getAccessor().storePrefStringValue("GcmRegistrationId", token);
        } catch (IOException e) {
            log.error("no push token: " + e);
        }
    }

    private void onPhones(ArrayList<AuthDevice> devices) {
        List<PhoneNumber> list = new ArrayList<>();
        if (devices != null) {
            for (AuthDevice d : devices) {
                list.add(new PhoneNumber(d.phoneNumber, d.countryCode, PhoneNumber.PhoneType.fromApiType(d.type)));
            }
        }
        phones = list;
        succeeded();
    }

    private void secondFactor(final SecondFactorType type, final String info) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.loginSecondFactor(type, info, null);
            }
        });
    }

    private void succeeded() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new ActionResult());
            }
        });
    }

    private void failed(final ErrorCode error) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new ActionResult(error));
            }
        });
    }

    private void run(String name, Runnable action) {
        isStateReady();
        new Thread(action, "AccountModel." + name).start();
    }

    /**
     * Runs the notification on the UI thread now, or once a listener is set.
     */
    private void post(final Runnable notification) {
        atws.shared.app.UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    notification.run();
                } else {
                    synchronized (pending) {
                        pending.add(notification);
                    }
                }
            }
        });
    }

    /**
     * The server's answer to the login: the phones the code can go to, or a second factor to ask.
     */
    private class LoginCallback implements InitCallback {
        @Override
        public void onSecondFactorTypes(ArrayList<SecondFactorType> types) {
            final ArrayList<AuthToken> tokens = new ArrayList<>();
            for (SecondFactorType type : types) {
                tokens.add(new AuthToken(type.getValue(), tokens.size(), 0));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onNumbersLoaded(tokens);
                }
            });
        }

        @Override
        public void onIbtkChallenge(boolean hasDynamicAuthenticator) {
            secondFactor(SecondFactorType.IBTK, null);
        }

        @Override
        public void onBingoChallenge(boolean hasDynamicAuthenticator, String challenge, String imageUrl) {
            secondFactor(SecondFactorType.BINGO, challenge);
        }

        @Override
        public void onSwtkChallenge(boolean hasDynamicAuthenticator) {
            secondFactor(SecondFactorType.SWTK, null);
        }

        @Override
        public void onSwcrChallenge(boolean hasDynamicAuthenticator, String challenge, SecondFactorType type) {
            secondFactor(type, challenge);
        }

        @Override
        public void onSmsChallenge(boolean hasDynamicAuthenticator) {
            secondFactor(SecondFactorType.SMS, null);
        }

        @Override
        public void onPhoneNumbers(ArrayList<AuthDevice> devices) {
            onPhones(devices);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            failed(errorCode);
        }
    }

    /**
     * A second factor's code must not be empty.
     */
    public static class Validator {
        public IbKeyValidationResult validate(String code) {
            return code != null && code.length() > 0 ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_MIN_LENGTH_ONE;
        }
    }

    /**
     * The answer to sending the activation code to a phone: the phone it went to, whether that is
     * this phone, or the error.
     */
    public static class PhoneSendResult {
        private final IbKeyErrorInfo m_error;
        private final boolean m_recipientPhone;
        private final String m_phone;

        public PhoneSendResult(IbKeyErrorInfo error, boolean recipientPhone, String phone) {
            m_error = error;
            m_recipientPhone = recipientPhone;
            m_phone = phone;
        }

        public boolean hasError() {
            return m_error != null;
        }

        public IbKeyErrorInfo getError() {
            return m_error;
        }

        public boolean isRecipientPhone() {
            return m_recipientPhone;
        }

        public String getPhone() {
            return m_phone;
        }
    }
}
