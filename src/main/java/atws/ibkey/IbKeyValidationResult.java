/*
 * Lists the outcomes returned by PinValidator checks, where each error carries a localized
 * message.
 */
package atws.ibkey;

import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;

public enum IbKeyValidationResult {
    /**
     * SUCCEED is the only constant whose getMessage() returns null.
     */
    SUCCEED(null),
    /**
     * Each message is formatted once, when the enum class is initialized, and every later
     * getMessage call returns that same String.
     */
    ERROR_MIN_LENGTH_ONE(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_MIN_LENGTH_1)),
    ERROR_MIN_LENGTH_FOUR(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_MIN_LENGTH_4)),
    ERROR_MIN_LENGTH_SIX(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_MIN_LENGTH_6)),
    ERROR_REQUIRES_NUMBER(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_REQUIRE_NUMBER)),
    ERROR_CONSECUTIVE(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_CONSECUTIVE)),
    ERROR_PIN_MATCH(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_MATCH)),
    ERROR_PIN_SHOULD_NOT_MATCH(StringResources.format(StringRes.IBKEY_VALIDATION_PIN_SHOULD_NOT_MATCH)),
    ERROR_GREATER_THAN_ZERO(StringResources.format(StringRes.IBKEY_VALIDATION_ERROR_GREATER_THAN_ZERO)),;

    public String getMessage() {
        return message;
    }

    IbKeyValidationResult(String message) {
        this.message = message;
    }

    private String message;
}
