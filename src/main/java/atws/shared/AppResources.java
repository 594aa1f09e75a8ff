package atws.shared;

/**
 * Names of the app's resources, grouped by kind. Each constant names the matching entry of the generated atws.shared.R, so
 * code reads AppResources.StringRes.X where the resource is R.string.X. Each area adds the constants its files use.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringRes {
        // atws.shared.app, auth, gcm, raltara
        public static final int HOSTNAME_DOES_NOT_MATCH = R.string.HOSTNAME_DOES_NOT_MATCH;
        public static final int AUTHENTICATION_NOT_AVAILABLE = R.string.AUTHENTICATION_NOT_AVAILABLE;
        public static final int SECURE_ACCESS_NONE_HELP = R.string.SECURE_ACCESS_NONE_HELP;
        public static final int FINGERPRINT_ACCESS_DISABLED_HELP = R.string.FINGERPRINT_ACCESS_DISABLED_HELP;
        public static final int FINGERPRINT_ACCESS_ENABLED_HELP = R.string.FINGERPRINT_ACCESS_ENABLED_HELP;
        public static final int PIN_PATTERN_ACCESS_DISABLED_HELP = R.string.PIN_PATTERN_ACCESS_DISABLED_HELP;
        public static final int PIN_PATTERN_ACCESS_ENABLED_HELP = R.string.PIN_PATTERN_ACCESS_ENABLED_HELP;
        public static final int NO_DSA_MESSAGE = R.string.NO_DSA_MESSAGE;
        public static final int WAITING_DSA = R.string.WAITING_DSA;
        public static final int TWO_FACTOR_ADVERTISEMENT = R.string.TWO_FACTOR_ADVERTISEMENT;
        public static final int CHALLENGE = R.string.CHALLENGE;
        public static final int BINGO_LOGIN_INFO_MESSAGE = R.string.BINGO_LOGIN_INFO_MESSAGE;
        public static final int ENTER_READ_DESCRIPTION = R.string.ENTER_READ_DESCRIPTION;
        public static final int CARD_VALUES = R.string.CARD_VALUES;
        public static final int DISABLE_DATA_SAVER = R.string.DISABLE_DATA_SAVER;
        public static final int ACTIVATE_BACKGROUND_DATA = R.string.ACTIVATE_BACKGROUND_DATA;
        public static final int BACKGROUND_DATA_DISABLED_MSG = R.string.BACKGROUND_DATA_DISABLED_MSG;
        public static final int GCM_AVAILABILITY_GPS_AVAILABLE = R.string.GCM_AVAILABILITY_GPS_AVAILABLE;
        public static final int GCM_AVAILABILITY_GPS_DISABLED = R.string.GCM_AVAILABILITY_GPS_DISABLED;
        public static final int GCM_AVAILABILITY_GPS_MISSING = R.string.GCM_AVAILABILITY_GPS_MISSING;
        public static final int GCM_AVAILABILITY_GPS_INVALID = R.string.GCM_AVAILABILITY_GPS_INVALID;
        public static final int GCM_AVAILABILITY_GPS_VERSION_UPDATE_REQUIRED = R.string.GCM_AVAILABILITY_GPS_VERSION_UPDATE_REQUIRED;
        public static final int GCM_AVAILABILITY_GPS_UPDATING = R.string.GCM_AVAILABILITY_GPS_UPDATING;
        public static final int GCM_AVAILABILITY_CONNECTIVITY_ISSUE = R.string.GCM_AVAILABILITY_CONNECTIVITY_ISSUE;
        public static final int GCM_AVAILABILITY_INTERNAL_ISSUE = R.string.GCM_AVAILABILITY_INTERNAL_ISSUE;
        public static final int LOGIN = R.string.LOGIN;
        public static final int TAP_MESSAGE_TO_COMPLETE_AUTHENTICATION = R.string.TAP_MESSAGE_TO_COMPLETE_AUTHENTICATION;
        public static final int AUTHORIZE_TRANSACTION = R.string.AUTHORIZE_TRANSACTION;
        public static final int AUTHORIZE_TRANSACTION_DETAILS = R.string.AUTHORIZE_TRANSACTION_DETAILS;
        public static final int TAP_MESSAGE_TO_VERIFY = R.string.TAP_MESSAGE_TO_VERIFY;
        public static final int VERIFICATION_RECEIVED = R.string.VERIFICATION_RECEIVED;
        public static final int NO_IB_PUSH_MESSAGES_AVAILABLE = R.string.NO_IB_PUSH_MESSAGES_AVAILABLE;
    }

    public static final class IdRes {
        // atws.shared.auth
        public static final int adds_text_view = R.id.adds_text_view;
        public static final int adds_container = R.id.adds_container;
        public static final int close_button_id = R.id.close_button_id;
        public static final int challenge_txt = R.id.challenge_txt;
        public static final int text_bingo_message_txt = R.id.text_bingo_message_txt;
        public static final int text_index_numbers = R.id.text_index_numbers;
        public static final int button_submit = R.id.button_submit;
        public static final int button_cancel = R.id.button_cancel;
        public static final int auth_read_only_submit = R.id.auth_read_only_submit;
        public static final int auth_read_only_panel = R.id.auth_read_only_panel;
        public static final int ro_info = R.id.ro_info;
        public static final int auth_change_device = R.id.auth_change_device;
        public static final int no_dsa_message = R.id.no_dsa_message;
        public static final int sdsa = R.id.sdsa;
    }

    public static final class LayoutRes {
    }

    public static final class ColorRes {
    }

    public static final class ColorValues {
    }

    public static final class DimenRes {
    }

    public static final class ResourceIds {
    }

    public static final class IconResources {
        public static final int ib_icon = R.drawable.ib_icon;
        public static final int ib_key_icon = R.drawable.ib_key_icon;
    }

    public static final class AnimRes {
    }

    public static final class AttrRes {
    }

    public static final class BackgroundRes {
    }

    public static final class StyleRes {
    }

    public static final class ThemeRes {
    }
}
