/*
 * Holds a phone number with its locale and type, none of which change after construction. It also
 * maps the app's three phone types to API phone types and to localized labels. PhoneType looks up
 * each label once, when the enum is initialized, and its toString returns that label, so a
 * PhoneNumber's toString shows the label rather than the constant name.
 */
package atws.ibkey.model.phone;

import atws.shared.resources.StringResources;
import atws.shared.AppResources.StringRes;

public class PhoneNumber {

    public String getNumber() {
        return number;
    }

    public String getLocale() {
        return locale;
    }

    public PhoneType getType() {
        return type;
    }

    private String number;
    private String locale;
    private PhoneType type;

    public PhoneNumber(String number, String locale, PhoneType type) {
        this.number = number;
        this.locale = locale;
        this.type = type;
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "number='" + number + '\'' +
                ", locale='" + locale + '\'' +
                ", phoneType=" + type +
                '}';
    }

    public enum PhoneType {
        MOBILE(AlvoVik.PhoneType.MOBILE, StringRes.IBKEY_ENABLE_USER_PHONE_TYPE_MOBILE),
        WORK(AlvoVik.PhoneType.MOBILE_WORK, StringRes.IBKEY_ENABLE_USER_PHONE_TYPE_WORK),
        OTHER(AlvoVik.PhoneType.MOBILE_OTHER, StringRes.IBKEY_ENABLE_USER_PHONE_TYPE_OTHER),
        ;

        public AlvoVik.PhoneType getApiType() {
            return apiType;
        }

        private final String label;
        private final AlvoVik.PhoneType apiType;

        /**
         * The int is a string resource id; the label is looked up when the enum is initialized, so
         * it reflects the resources available at that moment.
         */
        PhoneType(AlvoVik.PhoneType apiType, int ibkeyEnableUserPhoneTypeMobile) {
            label = StringResources.getString(ibkeyEnableUserPhoneTypeMobile);
            this.apiType = apiType;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Linear search that compares by identity; any API type without a constant here, including
         * null, throws RuntimeException.
         */
        public static PhoneType fromApiType(AlvoVik.PhoneType phoneType) {
            for (PhoneType t : values()) {
                if (t.apiType == phoneType) {
                    return t;
                }
            }
            throw new RuntimeException("Unsupported PhoneType: " + phoneType);
        }
    }
}
