package atws.shared.app;

import account2.Control;

import atws.shared.callback.LoginCallbackHolder;

import com.connection.auth2.ByteChallengeRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;
import com.connection.util.ConnectionFailure;

import login.LoginParams;

/**
 * Joins the session's login to the app's login listener: once logged in, refused, or asked for a second factor,
 * the listener is told on the worker thread.
 */
public class LoginProcessor {

    public static void setupLoginProcessor() {
        Control.getInstance().setLoginObserver(new Control.LoginObserver() {
            @Override
            public void onLoggedIn() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LoginListener listener = LoginCallbackHolder.getListener();
                        if (listener != null) {
                            listener.onLogin(new LoginParams(Control.getInstance().getLoginParams()), null);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(final ConnectionFailure failure) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LoginListener listener = LoginCallbackHolder.getListener();
                        if (listener != null) {
                            listener.onConnectionError(failure);
                        }
                    }
                });
            }

            @Override
            public void onChallenge(final StringChallengeRequest request) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LoginListener listener = LoginCallbackHolder.getListener();
                        if (listener == null) {
                            return;
                        }
                        if (request instanceof ByteChallengeRequest) {
                            listener.onByteChallenge((ByteChallengeRequest) request);
                        } else if (request instanceof ExtendedChallengeRequest) {
                            listener.onExtendedChallenge((ExtendedChallengeRequest) request);
                        } else {
                            listener.onStringChallenge(request);
                        }
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        TaskRunner.getInstance().post(runnable);
    }
}
