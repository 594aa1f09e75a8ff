/*
 * Declares the PIN checks and the amount check, each returning an IbKeyValidationResult in which
 * SUCCEED means the input passed.
 */
package atws.ibkey;

public interface PinValidator {
    IbKeyValidationResult validatePin(String uPin);

    IbKeyValidationResult validateMinLength(String uPin);

    IbKeyValidationResult validateRequiresNumber(String uPin);

    IbKeyValidationResult validateConsecutive(String uPin);

    IbKeyValidationResult validatePinMatch(String uPin);

    IbKeyValidationResult validatePinShouldNotMatch(String uPin);

    IbKeyValidationResult checkAmount(int i);
}
