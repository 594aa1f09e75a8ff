/*
 * Turns an IB Key ErrorCode into a user-facing message and a retry flag. A static block fills two
 * arrays indexed by the enum's ordinal: one holds the string resource id for each code, the other
 * whether that failure may be retried. The constructor reads both once, so each instance is
 * immutable. The numeric code and the built-in description come from the ErrorCode itself; only
 * the localized message comes from the arrays.
 */
package atws.ibkey;

import AlvoVik.ErrorCode;

import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;

import java.util.Arrays;

public class IbKeyErrorInfo {
    /**
     * A null error never gets stored, because the constructor throws at error.ordinal() first.
     */
    private final ErrorCode error;
    /**
     * Localized text formatted from the mapped string resource. It is separate from
     * getDescription, which returns the enum's own message.
     */
    private final String message;
    private final boolean retryable;

    /**
     * Sized by ErrorCode.values(), so every constant has a slot; a constant with no assignment
     * below keeps the int default.
     */
    private final static int[] errorCodes;
    /**
     * Filled with true by Arrays.fill below; only the constants that are explicitly set to false
     * are non-retryable.
     */
    private final static boolean[] retryableByCode;

    static {
        final ErrorCode[] errValues = ErrorCode.values();
        errorCodes = new int[errValues.length];
        retryableByCode = new boolean[errValues.length];
        // Every code is retryable unless it is listed otherwise. The seven codes set to false
        // below are SRPINIT_LOOP_SAFEGUARD, CLIENT_SERVER_M2_MISMATCH, PHONE_DATA_NOT_SET,
        // M1_REJECTED, SE_SMS_NOT_VALIDATED, SECOND_FACTOR_AUTH_FAILED and
        // NO_NETWORK_CONNECTIVITY.
        Arrays.fill(retryableByCode, true);

        // Each line stores a string resource id at its code's ordinal. A new ErrorCode needs its
        // own line here to get a dedicated message.
        errorCodes[ErrorCode.ERROR.ordinal()] = StringRes.IBKEY_ERROR_ERROR;
        errorCodes[ErrorCode.SERVER_ERROR.ordinal()] = StringRes.IBKEY_ERROR_SERVER_ERROR;
        errorCodes[ErrorCode.NO_SERVER_ENVIRONMENT.ordinal()] = StringRes.IBKEY_ERROR_NO_SERVER_ENVIRONMENT;
        errorCodes[ErrorCode.SERVER_INVALID_VERSION.ordinal()] = StringRes.IBKEY_ERROR_SERVER_INVALID_VERSION;
        errorCodes[ErrorCode.SRPINIT_LOOP_SAFEGUARD.ordinal()] = StringRes.IBKEY_ERROR_SRPINIT_LOOP_SAFEGUARD;
        retryableByCode[ErrorCode.SRPINIT_LOOP_SAFEGUARD.ordinal()] = false;
        errorCodes[ErrorCode.CLIENT_SERVER_M2_MISMATCH.ordinal()] = StringRes.IBKEY_ERROR_CLIENT_SERVER_M2_MISMATCH;
        retryableByCode[ErrorCode.CLIENT_SERVER_M2_MISMATCH.ordinal()] = false;
        errorCodes[ErrorCode.UNKNOWN_SECOND_FACTOR_TYPE.ordinal()] = StringRes.IBKEY_ERROR_UNKNOWN_SECOND_FACTOR_TYPE;
        errorCodes[ErrorCode.USER_NOT_ALLOWED.ordinal()] = StringRes.IBKEY_ERROR_USER_NOT_ALLOWED;
        errorCodes[ErrorCode.INVALID_CHALLENGE_RESPONSE.ordinal()] = StringRes.IBKEY_ERROR_INVALID_CHALLENGE_RESPONSE;
        errorCodes[ErrorCode.INVALID_COUNTRY_CODE.ordinal()] = StringRes.IBKEY_ERROR_INVALID_COUNTRY_CODE;
        errorCodes[ErrorCode.PHONE_DATA_NOT_SET.ordinal()] = StringRes.IBKEY_ERROR_PHONE_DATA_NOT_SET;
        retryableByCode[ErrorCode.PHONE_DATA_NOT_SET.ordinal()] = false;
        errorCodes[ErrorCode.MISSING_MODULUS_OR_EXPONENT.ordinal()] = StringRes.IBKEY_ERROR_MISSING_MODULUS_OR_EXPONENT;
        errorCodes[ErrorCode.ACTIVATION_FAILED.ordinal()] = StringRes.IBKEY_ERROR_ACTIVATION_FAILED;
        errorCodes[ErrorCode.ACTIVATION_FAILED_OCRA.ordinal()] = StringRes.IBKEY_ERROR_ACTIVATION_FAILED_OCRA;
        errorCodes[ErrorCode.PIN_CHANGE_FAILED.ordinal()] = StringRes.IBKEY_ERROR_PIN_CHANGE_FAILED;
        errorCodes[ErrorCode.MAX_LOGINS_REACHED.ordinal()] = StringRes.IBKEY_ERROR_MAX_LOGINS_REACHED;
        errorCodes[ErrorCode.DC_01_INSUFFCIENT_FUNDS.ordinal()] = StringRes.IBKEY_ERROR_DC_01_INSUFFCIENT_FUNDS;
        errorCodes[ErrorCode.CV_103_HMAC_FAILED.ordinal()] = StringRes.IBKEY_ERROR_CV_103_HMAC_FAILED;
        errorCodes[ErrorCode.INIT_RECOVER_DATA_AUTH_LOSS_FALSE.ordinal()] = StringRes.IBKEY_ERROR_INIT_RECOVER_DATA_AUTH_LOSS_FALSE;
        errorCodes[ErrorCode.FAILED_TO_SAVE_DATA.ordinal()] = StringRes.IBKEY_ERROR_FAILED_TO_SAVE_DATA;
        errorCodes[ErrorCode.FAILED_TO_READ_DATA.ordinal()] = StringRes.IBKEY_ERROR_FAILED_TO_READ_DATA;
        errorCodes[ErrorCode.APP_NOT_ACTIVATED.ordinal()] = StringRes.IBKEY_ERROR_APP_NOT_ACTIVATED;
        // UUID_CHANGED is the only code mapped to an IBKEY_RECOVERY string instead of an
        // IBKEY_ERROR one.
        errorCodes[ErrorCode.UUID_CHANGED.ordinal()] = StringRes.IBKEY_RECOVERY_UUID_CHANGED;
        errorCodes[ErrorCode.COULD_NOT_VERIFY_CHALLENGE.ordinal()] = StringRes.IBKEY_ERROR_COULD_NOT_VERIFY_CHALLENGE;
        errorCodes[ErrorCode.INCOMPLETE_SERVER_RESPONSE.ordinal()] = StringRes.IBKEY_ERROR_INCOMPLETE_SERVER_RESPONSE;
        errorCodes[ErrorCode.INVALID_SEAMLESS_AUTH_URL.ordinal()] = StringRes.IBKEY_ERROR_INVALID_SEAMLESS_AUTH_URL;
        errorCodes[ErrorCode.NO_DATA_DELIVERY_MSG_FOUND.ordinal()] = StringRes.IBKEY_ERROR_NO_DATA_DELIVERY_MSG_FOUND;
        errorCodes[ErrorCode.M1_REJECTED.ordinal()] = StringRes.IBKEY_ERROR_M1_REJECTED;
        retryableByCode[ErrorCode.M1_REJECTED.ordinal()] = false;
        errorCodes[ErrorCode.DC_99_UNABLE_TO_CREDIT_CHECK.ordinal()] = StringRes.IBKEY_ERROR_DC_99_UNABLE_TO_CREDIT_CHECK;
        errorCodes[ErrorCode.DC_100_SYSTEM_ERROR.ordinal()] = StringRes.IBKEY_ERROR_DC_100_SYSTEM_ERROR;
        errorCodes[ErrorCode.DC_101_INVALID_IB_KEY.ordinal()] = StringRes.IBKEY_ERROR_DC_101_INVALID_IB_KEY;
        errorCodes[ErrorCode.DC_102_INVALID_PRN.ordinal()] = StringRes.IBKEY_ERROR_DC_102_INVALID_PRN;
        errorCodes[ErrorCode.DC_103_INVALID_HMAC.ordinal()] = StringRes.IBKEY_ERROR_DC_103_INVALID_HMAC;
        errorCodes[ErrorCode.SE_WEB_SERVER_ERROR.ordinal()] = StringRes.IBKEY_ERROR_SE_WEB_SERVER_ERROR;
        errorCodes[ErrorCode.CV_100_SERVER_EXCEPTION.ordinal()] = StringRes.IBKEY_ERROR_CV_100_SERVER_EXCEPTION;
        errorCodes[ErrorCode.CV_101_INVALID_IB_KEY.ordinal()] = StringRes.IBKEY_ERROR_CV_101_INVALID_IB_KEY;
        errorCodes[ErrorCode.SEAMLESS_FROM_TWS_INCOMPLETE.ordinal()] = StringRes.IBKEY_ERROR_SEAMLESS_FROM_TWS_INCOMPLETE;
        errorCodes[ErrorCode.SEAMLESS_FROM_TWS_NO_VERIFIER.ordinal()] = StringRes.IBKEY_ERROR_SEAMLESS_FROM_TWS_NO_VERIFIER;
        errorCodes[ErrorCode.SEAMLESS_FROM_TWS_INVALID_CALLBACK.ordinal()] = StringRes.IBKEY_ERROR_SEAMLESS_FROM_TWS_INVALID_CALLBACK;
        errorCodes[ErrorCode.NO_INPUT_PIN.ordinal()] = StringRes.IBKEY_ERROR_NO_INPUT_PIN;
        errorCodes[ErrorCode.SE_UNKNOWN_USER.ordinal()] = StringRes.IBKEY_ERROR_SE_UNKNOWN_USER;
        errorCodes[ErrorCode.SE_SMS_NOT_VALIDATED.ordinal()] = StringRes.IBKEY_ERROR_SE_SMS_NOT_VALIDATED;
        retryableByCode[ErrorCode.SE_SMS_NOT_VALIDATED.ordinal()] = false;
        errorCodes[ErrorCode.APP_NOT_ACTIVE.ordinal()] = StringRes.IBKEY_ERROR_APP_NOT_ACTIVE;
        errorCodes[ErrorCode.SE_USER_LOCKED_OUT.ordinal()] = StringRes.IBKEY_ERROR_SE_USER_LOCKED_OUT;
        errorCodes[ErrorCode.APP_ALREADY_ACTIVE.ordinal()] = StringRes.IBKEY_ERROR_APP_ALREADY_ACTIVE;
        errorCodes[ErrorCode.SECOND_FACTOR_AUTH_FAILED.ordinal()] = StringRes.IBKEY_ERROR_SECOND_FACTOR_AUTH_FAILED;
        retryableByCode[ErrorCode.SECOND_FACTOR_AUTH_FAILED.ordinal()] = false;
        errorCodes[ErrorCode.SEAMLESS_AUTH_EXPIRED.ordinal()] = StringRes.IBKEY_ERROR_SEAMLESS_AUTH_EXPIRED;
        errorCodes[ErrorCode.NO_NETWORK_CONNECTIVITY.ordinal()] = StringRes.IBKEY_ERROR_NO_NETWORK_CONNECTIVITY;
        retryableByCode[ErrorCode.NO_NETWORK_CONNECTIVITY.ordinal()] = false;
        errorCodes[ErrorCode.INVALID_USER_TOKEN.ordinal()] = StringRes.IBKEY_ERROR_INVALID_USER_TOKEN;
        errorCodes[ErrorCode.CONNECTION_TIMED_OUT.ordinal()] = StringRes.IBKEY_ERROR_CONNECTION_TIMED_OUT;
        errorCodes[ErrorCode.HTTP_CONNECTION_FAILED.ordinal()] = StringRes.IBKEY_ERROR_HTTP_CONNECTION_FAILED;
        errorCodes[ErrorCode.INVALID_JSON_RESPONSE.ordinal()] = StringRes.IBKEY_ERROR_INVALID_JSON_RESPONSE;
    }

    /**
     * Returns the ErrorCode's own code value, which is independent of the ordinal used to index
     * the arrays.
     */
    public int getCode() {
        return error.getCode();
    }

    public String getMessage() {
        return message;
    }

    public String getText() {
        return getMessage();
    }

    /**
     * Returns the enum's built-in message, not the localized text; toString uses the same value.
     */
    public String getDescription() {
        return error.getMessage();
    }

    public boolean isRetryable() {
        return retryable;
    }

    public ErrorCode getError() {
        return error;
    }

    public IbKeyErrorInfo(ErrorCode error) {
        this.error = error;
        // For example, with M1_REJECTED the resource IBKEY_ERROR_M1_REJECTED goes to
        // StringResources.format together with the three ${...} tokens, and retryable is false.
        // With SERVER_ERROR the resource is IBKEY_ERROR_SERVER_ERROR and retryable stays true.
        this.message = StringResources.format(errorCodes[error.ordinal()], new String[]{"${mobileTws}", "${keyApp}", "${supportContacts}"});
        this.retryable = retryableByCode[error.ordinal()];
    }

    @Override
    public String toString() {
        // Builds NAME(code) - description from the ErrorCode alone; the localized message is not
        // included.
        return error.name() + "(" + error.getCode() + ") - " + error.getMessage();
    }
}
