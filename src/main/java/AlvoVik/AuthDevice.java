package AlvoVik;

/**
 * A phone of the user, as the server lists it.
 */
public class AuthDevice {
    public final String phoneNumber;
    public final PhoneType type;
    public final String countryCode;

    public AuthDevice(String phoneNumber, PhoneType type, String countryCode) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.countryCode = countryCode;
    }
}
