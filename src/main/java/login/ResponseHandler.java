/*
 * Turns a features message from the server into a listener outcome, after always calling
 * onResponse first. Checks run in a fixed order. An account-update flag gives onLogin with a
 * LoginController view of the message. A reason-text flag gives onReason, and non-empty response
 * text gives onResponseText. Otherwise the error code and failure text become onFailure or
 * onError. The LoginController copies nothing up front: each getter reads its tag from the message
 * when it is called.
 */
package login;

import account.AccountUpdate;
import account2.ErrorReason;
import account2.LoginFailure;
import handlers.MessageHandler;
import messages.FeaturesMessage;
import messages.fix.FixTags;
import utils.Logger;

public class ResponseHandler extends MessageHandler {
    /**
     * Receives at most one outcome event per message besides onResponse; a message matching no
     * branch only logs a warning.
     */
    private final ResponseListener listener;

    public ResponseHandler(final ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void handle(final FeaturesMessage message) {
        // Called before any branching, even when the message later turns out to be unrecognized.
        listener.onResponse();
        if (FixTags.accountUpdate.get(message.getFields())) {
            // Every getter calls message.getFields() again, so no value is cached between calls.
            // Some getters use find and others get, and that choice decides how an absent tag is
            // reported, as defined by FixTags.
            LoginController controller = new LoginController() {

                @Override
                public AccountUpdate getAccountUpdate() {
                    // A new AccountUpdate is built on every call, so a caller that needs a single
                    // instance should keep the result.
                    return new AccountUpdate(message);
                }

                @Override
                public String getAccountName() {
                    return FixTags.accountName.get(message.getFields());
                }

                @Override
                public int getRetryCount() {
                    return FixTags.retryCount.get(message.getFields());
                }

                @Override
                public int getTimeout() {
                    return FixTags.timeout.get(message.getFields());
                }

                @Override
                public boolean isFlagSet() {
                    return FixTags.flag.get(message.getFields());
                }

                @Override
                public String getPendingId() {
                    return FixTags.pendingId.find(message.getFields());
                }

                @Override
                public String getServerName() {
                    return FixTags.serverName.get(message.getFields());
                }

                @Override
                public String getClientId() {
                    return FixTags.clientId.get(message.getFields());
                }

                @Override
                public String getClientKey() {
                    return FixTags.clientKey.get(message.getFields());
                }

                @Override
                public String getSessionKey() {
                    return FixTags.sessionKey.get(message.getFields());
                }

                @Override
                public String getClientSecret() {
                    return FixTags.clientSecret.get(message.getFields());
                }

                @Override
                public String getExtraToken() {
                    return FixTags.extraToken.get(message.getFields());
                }

                @Override
                public String getBrokerCode() {
                    return FixTags.brokerCode.get(message.getFields());
                }

                @Override
                public String getCompany() {
                    return FixTags.company.get(message.getFields());
                }

                @Override
                public Integer getCompetingStateCode() {
                    return FixTags.competingStateCode.find(message.getFields());
                }

                @Override
                public String getUserName() {
                    return FixTags.userName.find(message.getFields());
                }

                @Override
                public String getAppKey() {
                    return FixTags.appKey.find(message.getFields());
                }

                @Override
                public String getPassword() {
                    return FixTags.password.find(message.getFields());
                }

                @Override
                public String getPasswordAlt() {
                    return FixTags.passwordAlt.find(message.getFields());
                }

                @Override
                public String getHost() {
                    return FixTags.host.find(message.getFields());
                }

                @Override
                public String getRedirectHost() {
                    return FixTags.redirectHost.get(message.getFields());
                }

                @Override
                public String getDemoFlag() {
                    return FixTags.demoFlag.find(message.getFields());
                }

                @Override
                public String getEncryption() {
                    return FixTags.encryption.get(message.getFields());
                }

                @Override
                public String getRawValue() {
                    return FixTags.rawValue.get(message.getFields());
                }

                @Override
                public String getRawValueAlt() {
                    return FixTags.rawValueAlt.get(message.getFields());
                }

                @Override
                public String getSessionId() {
                    return FixTags.sessionId.find(message.getFields());
                }

            };
            listener.onLogin(controller);
        }
        else if (FixTags.hasReasonText.get(message.getFields())) {
            String reason = FixTags.reasonText.get(message.getFields());
            listener.onReason(reason);
        }
        else {
            // Response text takes precedence over any error code in the same message.
            String responseText = FixTags.responseText.find(message.getFields());
            if (Logger.isNotEmpty(responseText)) {
                listener.onResponseText(responseText);
            }
            else if (!FixTags.accountUpdate.get(message.getFields())) {
                String failureText = FixTags.failureText.find(message.getFields());
                Integer code = FixTags.errorCode.find(message.getFields());
                // A code that LoginFailure recognizes becomes onFailure, with the server's failure
                // text attached when it is non-empty.
                if (code != null) {
                    LoginFailure failure = LoginFailure.fromCode(code);
                    if (failure != null && Logger.isNotEmpty(failureText)) {
                        failure = LoginFailure.withText(failure, failureText);
                    }
                    if (failure != null) {
                        listener.onFailure(failure);
                    }
                    else {
                        Logger.warning("can't recognize failure response [" + message + "]");
                        // Clearing the code sends an unrecognized code down the same generic path
                        // as a missing one: a warning is logged, then onError follows.
                        code = null;
                    }
                }
                // With no usable code, the failure text is wrapped in an ErrorReason, so the code
                // in the log line is always null here.
                if (code == null) {
                    Logger.error("login fail: errorCode=" + code + "; failText=" + failureText);
                    listener.onError(new ErrorReason(failureText));
                }
            }
            else {
                Logger.warning("can't recognize response [" + message + "]");
            }
        }
    }
}
