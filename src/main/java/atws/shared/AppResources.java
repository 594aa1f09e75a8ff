package atws.shared;

/**
 * Names of the app's resources, grouped by kind. Each constant names the matching entry of the generated atws.shared.R, so
 * code reads AppResources.StringRes.X where the resource is R.string.X. Each area adds the constants its files use.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringRes {
        // the price wheel's bid, ask and mid drop-down (BidAskPriceWheelController)
        public static final int N_A = R.string.N_A;
        public static final int VOLUME = R.string.VOLUME;
        public static final int BID_SIZE = R.string.BID_SIZE;
        public static final int ASK_SIZE = R.string.ASK_SIZE;
        public static final int ACCOUNT_PARTITIONS = R.string.ACCOUNT_PARTITIONS;
        public static final int INVERSTORS_MARKETPLACE = R.string.INVERSTORS_MARKETPLACE;
        public static final int PARTITIONS_INFO_MESSAGE = R.string.PARTITIONS_INFO_MESSAGE;
        // the alerts' dialogs, the scanner filter editor, the watchlist sync
        public static final int WATCHLIST_SYNC_IN_PROGRESS = R.string.WATCHLIST_SYNC_IN_PROGRESS;
        public static final int TRANSMIT_NOT_READY = R.string.TRANSMIT_NOT_READY;
        public static final int TRANSMIT_ORDER_CONFIRM = R.string.TRANSMIT_ORDER_CONFIRM;
        public static final int TRADE_ALERT_MSG = R.string.TRADE_ALERT_MSG;
        public static final int WATCHLIST_SYNC_DONE = R.string.WATCHLIST_SYNC_DONE;
        public static final int WATCHLIST_SYNC_FAILED = R.string.WATCHLIST_SYNC_FAILED;
        public static final int ALERT_EMAIL_DIALOG_MSG = R.string.ALERT_EMAIL_DIALOG_MSG;
        public static final int ALERT_MISSING_MAIL_MSG = R.string.ALERT_MISSING_MAIL_MSG;
        public static final int ORDERS_ALL_SWITCH_INFO = R.string.ORDERS_ALL_SWITCH_INFO;
        public static final int PAPER_ACCOUNT_DISCLAIMER_TEXT = R.string.PAPER_ACCOUNT_DISCLAIMER_TEXT;
        public static final int WARNING = R.string.WARNING;
        public static final int PAPER_TRADING_ACCOUNT_NO_LONGER_OPERATING_IN_PREVIEW_MODE = R.string.PAPER_TRADING_ACCOUNT_NO_LONGER_OPERATING_IN_PREVIEW_MODE;
        public static final int NOT_CLIENT_YET = R.string.NOT_CLIENT_YET;
        public static final int NOT_NOW = R.string.NOT_NOW;
        public static final int IMMEDIATE_ACCESS_TO_IB = R.string.IMMEDIATE_ACCESS_TO_IB;
        public static final int START_FREE_TRIAL = R.string.START_FREE_TRIAL;
        public static final int COMPLETE_YOUR_APPLICATION = R.string.COMPLETE_YOUR_APPLICATION;
        public static final int COMPLETE_APPLICATION_EXTRA = R.string.COMPLETE_APPLICATION_EXTRA;
        public static final int READY_TRADING = R.string.READY_TRADING;
        public static final int COMPLETE_APPLICATION = R.string.COMPLETE_APPLICATION;
        public static final int NAVMENU_HINT_TITLE = R.string.NAVMENU_HINT_TITLE;
        public static final int NAVMENU_HINT_MESSAGE = R.string.NAVMENU_HINT_MESSAGE;
        public static final int NAVMENU_HINT_BUTTONTEXT = R.string.NAVMENU_HINT_BUTTONTEXT;
        public static final int CREATE_SCANNER = R.string.CREATE_SCANNER;
        public static final int EDIT_SCANNER = R.string.EDIT_SCANNER;
        public static final int EXCHANGES = R.string.EXCHANGES;
        public static final int SCANNER_ALREADY_EXISTS = R.string.SCANNER_ALREADY_EXISTS;
        public static final int EMPTY_SCANNER_NAME = R.string.EMPTY_SCANNER_NAME;
        public static final int SAVE = R.string.SAVE;
        public static final int DISCARD = R.string.DISCARD;
        public static final int CANCEL = R.string.CANCEL;
        public static final int SCANNER_EDIT_EXIT_MESSAGE = R.string.SCANNER_EDIT_EXIT_MESSAGE;
        public static final int MILLIONS_R = R.string.MILLIONS_R;
        public static final int ALL_ALERTS = R.string.ALL_ALERTS;
        public static final int CHART_PERIOD_2H = R.string.CHART_PERIOD_2H;
        public static final int CHART_PERIOD_1D = R.string.CHART_PERIOD_1D;
        public static final int CHART_PERIOD_2D = R.string.CHART_PERIOD_2D;
        public static final int CHART_PERIOD_1W = R.string.CHART_PERIOD_1W;
        public static final int CHART_PERIOD_1M = R.string.CHART_PERIOD_1M;
        public static final int CHART_PERIOD_3M = R.string.CHART_PERIOD_3M;
        public static final int CHART_PERIOD_6M = R.string.CHART_PERIOD_6M;
        public static final int CHART_PERIOD_1Y = R.string.CHART_PERIOD_1Y;
        public static final int CHART_PERIOD_2Y = R.string.CHART_PERIOD_2Y;
        public static final int CHART_PERIOD_5Y = R.string.CHART_PERIOD_5Y;
        public static final int BAR_SIZE_1MIN = R.string.BAR_SIZE_1MIN;
        public static final int BAR_SIZE_2MIN = R.string.BAR_SIZE_2MIN;
        public static final int BAR_SIZE_5MIN = R.string.BAR_SIZE_5MIN;
        public static final int BAR_SIZE_15MIN = R.string.BAR_SIZE_15MIN;
        public static final int BAR_SIZE_30MIN = R.string.BAR_SIZE_30MIN;
        public static final int BAR_SIZE_1H = R.string.BAR_SIZE_1H;
        public static final int BAR_SIZE_4H = R.string.BAR_SIZE_4H;
        public static final int BAR_SIZE_1D = R.string.BAR_SIZE_1D;
        public static final int LAST_PRICE = R.string.LAST_PRICE;
        public static final int CHANGE_PRICE_FULL = R.string.CHANGE_PRICE_FULL;
        public static final int CHANGE_PERCENT = R.string.CHANGE_PERCENT;
        public static final int MD_AVAILABILITY = R.string.MD_AVAILABILITY;
        public static final int PRICE = R.string.PRICE;
        public static final int TIME = R.string.TIME;
        public static final int TIME_ZONE = R.string.TIME_ZONE;
        // atws.shared.activity.config: the time zone selector and the capability change
        public static final int DATA_PROCESSING_FAILURE = R.string.DATA_PROCESSING_FAILURE;
        public static final int ROLLING_TIME_ZONE = R.string.ROLLING_TIME_ZONE;
        public static final int AUTO_TIME_ZONE = R.string.AUTO_TIME_ZONE;
        public static final int DEVICE_TIME_ZONE_INFO = R.string.DEVICE_TIME_ZONE_INFO;
        // atws.shared.activity.orders: the order entry form
        public static final int ACCESS_IBOT_OPTIONS = R.string.ACCESS_IBOT_OPTIONS;
        public static final int ATTACH_ORDER = R.string.ATTACH_ORDER;
        public static final int WHEEL_SAVE_CHANGES = R.string.WHEEL_SAVE_CHANGES;
        public static final int CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL_V2 = R.string.CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL_V2;
        public static final int CORRECT_ERRORS_BEFORE_SUBMITTING_SINGULAR_V2 = R.string.CORRECT_ERRORS_BEFORE_SUBMITTING_SINGULAR_V2;
        public static final int DISPLAY_SIZE = R.string.DISPLAY_SIZE;
        public static final int EXERCISE = R.string.EXERCISE;
        public static final int INVALID = R.string.INVALID;
        public static final int LIMIT_PRICE = R.string.LIMIT_PRICE;
        public static final int LMT_OFFSET = R.string.LMT_OFFSET;
        public static final int MORE_ORDER_TYPES_ON_IBOT = R.string.MORE_ORDER_TYPES_ON_IBOT;
        public static final int NO = R.string.NO;
        public static final int ORDER_TYPE = R.string.ORDER_TYPE;
        public static final int ORDER_TYPE_2 = R.string.ORDER_TYPE_2;
        public static final int PROFIT_TAKER = R.string.PROFIT_TAKER;
        public static final int PROFIT_TAKER_LIMIT_PRICE = R.string.PROFIT_TAKER_LIMIT_PRICE;
        public static final int QUANTITY = R.string.QUANTITY;
        public static final int REL_OFFSET = R.string.REL_OFFSET;
        public static final int REL_PRC_OFFSET = R.string.REL_PRC_OFFSET;
        public static final int SLIDE_TO_SUBMIT_BUY = R.string.SLIDE_TO_SUBMIT_BUY;
        public static final int SLIDE_TO_SUBMIT_SELL = R.string.SLIDE_TO_SUBMIT_SELL;
        public static final int STOP_LOSS = R.string.STOP_LOSS;
        public static final int STOP_LOSS_LIMIT_PRICE = R.string.STOP_LOSS_LIMIT_PRICE;
        public static final int STOP_LOSS_STOP_PRICE = R.string.STOP_LOSS_STOP_PRICE;
        public static final int STOP_LOSS_TYPE = R.string.STOP_LOSS_TYPE;
        public static final int STOP_PRICE = R.string.STOP_PRICE;
        public static final int TIME_IN_FORCE = R.string.TIME_IN_FORCE;
        public static final int TRAILING_AMOUNT = R.string.TRAILING_AMOUNT;
        public static final int TRAILING_UNIT = R.string.TRAILING_UNIT;
        public static final int TRANSMIT_BUY = R.string.TRANSMIT_BUY;
        public static final int TRANSMIT_SELL = R.string.TRANSMIT_SELL;
        public static final int TRIGGER_PRICE = R.string.TRIGGER_PRICE;
        public static final int YES = R.string.YES;
        public static final int YOU_MUST_SPECIFY_ACCOUNT = R.string.YOU_MUST_SPECIFY_ACCOUNT;
        public static final int MORE = R.string.MORE;
        // order, wheel, live order, portfolio and close all positions screens
        public static final int SELECT = R.string.SELECT;
        public static final int LAST_LABEL = R.string.LAST_LABEL;
        public static final int CLOSE_X_PERCENT = R.string.CLOSE_X_PERCENT;
        public static final int MID = R.string.MID;
        public static final int BID = R.string.BID;
        public static final int ASK = R.string.ASK;
        // atws.shared.ui
        public static final int SHOW_ALL = R.string.SHOW_ALL;
        public static final int HIDDEN = R.string.HIDDEN;
        // contract
        public static final int ALL = R.string.ALL;
        public static final int ERROR = R.string.ERROR;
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
        // atws.ibkey
        public static final int IBKEY_DEBITCARD_MERCHANT_STANDARD = R.string.IBKEY_DEBITCARD_MERCHANT_STANDARD;
        public static final int IBKEY_ENABLE_USER_PHONE_TYPE_MOBILE = R.string.IBKEY_ENABLE_USER_PHONE_TYPE_MOBILE;
        public static final int IBKEY_ENABLE_USER_PHONE_TYPE_OTHER = R.string.IBKEY_ENABLE_USER_PHONE_TYPE_OTHER;
        public static final int IBKEY_ENABLE_USER_PHONE_TYPE_WORK = R.string.IBKEY_ENABLE_USER_PHONE_TYPE_WORK;
        public static final int IBKEY_ERROR_ACTIVATION_FAILED = R.string.IBKEY_ERROR_ACTIVATION_FAILED;
        public static final int IBKEY_ERROR_ACTIVATION_FAILED_OCRA = R.string.IBKEY_ERROR_ACTIVATION_FAILED_OCRA;
        public static final int IBKEY_ERROR_APP_ALREADY_ACTIVE = R.string.IBKEY_ERROR_APP_ALREADY_ACTIVE;
        public static final int IBKEY_ERROR_APP_NOT_ACTIVATED = R.string.IBKEY_ERROR_APP_NOT_ACTIVATED;
        public static final int IBKEY_ERROR_APP_NOT_ACTIVE = R.string.IBKEY_ERROR_APP_NOT_ACTIVE;
        public static final int IBKEY_ERROR_CLIENT_SERVER_M2_MISMATCH = R.string.IBKEY_ERROR_CLIENT_SERVER_M2_MISMATCH;
        public static final int IBKEY_ERROR_CONNECTION_TIMED_OUT = R.string.IBKEY_ERROR_CONNECTION_TIMED_OUT;
        public static final int IBKEY_ERROR_COULD_NOT_VERIFY_CHALLENGE = R.string.IBKEY_ERROR_COULD_NOT_VERIFY_CHALLENGE;
        public static final int IBKEY_ERROR_CV_100_SERVER_EXCEPTION = R.string.IBKEY_ERROR_CV_100_SERVER_EXCEPTION;
        public static final int IBKEY_ERROR_CV_101_INVALID_IB_KEY = R.string.IBKEY_ERROR_CV_101_INVALID_IB_KEY;
        public static final int IBKEY_ERROR_CV_103_HMAC_FAILED = R.string.IBKEY_ERROR_CV_103_HMAC_FAILED;
        public static final int IBKEY_ERROR_DC_01_INSUFFCIENT_FUNDS = R.string.IBKEY_ERROR_DC_01_INSUFFCIENT_FUNDS;
        public static final int IBKEY_ERROR_DC_100_SYSTEM_ERROR = R.string.IBKEY_ERROR_DC_100_SYSTEM_ERROR;
        public static final int IBKEY_ERROR_DC_101_INVALID_IB_KEY = R.string.IBKEY_ERROR_DC_101_INVALID_IB_KEY;
        public static final int IBKEY_ERROR_DC_102_INVALID_PRN = R.string.IBKEY_ERROR_DC_102_INVALID_PRN;
        public static final int IBKEY_ERROR_DC_103_INVALID_HMAC = R.string.IBKEY_ERROR_DC_103_INVALID_HMAC;
        public static final int IBKEY_ERROR_DC_99_UNABLE_TO_CREDIT_CHECK = R.string.IBKEY_ERROR_DC_99_UNABLE_TO_CREDIT_CHECK;
        public static final int IBKEY_ERROR_ERROR = R.string.IBKEY_ERROR_ERROR;
        public static final int IBKEY_ERROR_FAILED_TO_READ_DATA = R.string.IBKEY_ERROR_FAILED_TO_READ_DATA;
        public static final int IBKEY_ERROR_FAILED_TO_SAVE_DATA = R.string.IBKEY_ERROR_FAILED_TO_SAVE_DATA;
        public static final int IBKEY_ERROR_HTTP_CONNECTION_FAILED = R.string.IBKEY_ERROR_HTTP_CONNECTION_FAILED;
        public static final int IBKEY_ERROR_INCOMPLETE_SERVER_RESPONSE = R.string.IBKEY_ERROR_INCOMPLETE_SERVER_RESPONSE;
        public static final int IBKEY_ERROR_INIT_RECOVER_DATA_AUTH_LOSS_FALSE = R.string.IBKEY_ERROR_INIT_RECOVER_DATA_AUTH_LOSS_FALSE;
        public static final int IBKEY_ERROR_INVALID_CHALLENGE_RESPONSE = R.string.IBKEY_ERROR_INVALID_CHALLENGE_RESPONSE;
        public static final int IBKEY_ERROR_INVALID_COUNTRY_CODE = R.string.IBKEY_ERROR_INVALID_COUNTRY_CODE;
        public static final int IBKEY_ERROR_INVALID_JSON_RESPONSE = R.string.IBKEY_ERROR_INVALID_JSON_RESPONSE;
        public static final int IBKEY_ERROR_INVALID_SEAMLESS_AUTH_URL = R.string.IBKEY_ERROR_INVALID_SEAMLESS_AUTH_URL;
        public static final int IBKEY_ERROR_INVALID_USER_TOKEN = R.string.IBKEY_ERROR_INVALID_USER_TOKEN;
        public static final int IBKEY_ERROR_M1_REJECTED = R.string.IBKEY_ERROR_M1_REJECTED;
        public static final int IBKEY_ERROR_MAX_LOGINS_REACHED = R.string.IBKEY_ERROR_MAX_LOGINS_REACHED;
        public static final int IBKEY_ERROR_MISSING_MODULUS_OR_EXPONENT = R.string.IBKEY_ERROR_MISSING_MODULUS_OR_EXPONENT;
        public static final int IBKEY_ERROR_NO_DATA_DELIVERY_MSG_FOUND = R.string.IBKEY_ERROR_NO_DATA_DELIVERY_MSG_FOUND;
        public static final int IBKEY_ERROR_NO_INPUT_PIN = R.string.IBKEY_ERROR_NO_INPUT_PIN;
        public static final int IBKEY_ERROR_NO_NETWORK_CONNECTIVITY = R.string.IBKEY_ERROR_NO_NETWORK_CONNECTIVITY;
        public static final int IBKEY_ERROR_NO_SERVER_ENVIRONMENT = R.string.IBKEY_ERROR_NO_SERVER_ENVIRONMENT;
        public static final int IBKEY_ERROR_PHONE_DATA_NOT_SET = R.string.IBKEY_ERROR_PHONE_DATA_NOT_SET;
        public static final int IBKEY_ERROR_PIN_CHANGE_FAILED = R.string.IBKEY_ERROR_PIN_CHANGE_FAILED;
        public static final int IBKEY_ERROR_SEAMLESS_AUTH_EXPIRED = R.string.IBKEY_ERROR_SEAMLESS_AUTH_EXPIRED;
        public static final int IBKEY_ERROR_SEAMLESS_FROM_TWS_INCOMPLETE = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_INCOMPLETE;
        public static final int IBKEY_ERROR_SEAMLESS_FROM_TWS_INVALID_CALLBACK = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_INVALID_CALLBACK;
        public static final int IBKEY_ERROR_SEAMLESS_FROM_TWS_NO_VERIFIER = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_NO_VERIFIER;
        public static final int IBKEY_ERROR_SECOND_FACTOR_AUTH_FAILED = R.string.IBKEY_ERROR_SECOND_FACTOR_AUTH_FAILED;
        public static final int IBKEY_ERROR_SERVER_ERROR = R.string.IBKEY_ERROR_SERVER_ERROR;
        public static final int IBKEY_ERROR_SERVER_INVALID_VERSION = R.string.IBKEY_ERROR_SERVER_INVALID_VERSION;
        public static final int IBKEY_ERROR_SE_SMS_NOT_VALIDATED = R.string.IBKEY_ERROR_SE_SMS_NOT_VALIDATED;
        public static final int IBKEY_ERROR_SE_UNKNOWN_USER = R.string.IBKEY_ERROR_SE_UNKNOWN_USER;
        public static final int IBKEY_ERROR_SE_USER_LOCKED_OUT = R.string.IBKEY_ERROR_SE_USER_LOCKED_OUT;
        public static final int IBKEY_ERROR_SE_WEB_SERVER_ERROR = R.string.IBKEY_ERROR_SE_WEB_SERVER_ERROR;
        public static final int IBKEY_ERROR_SRPINIT_LOOP_SAFEGUARD = R.string.IBKEY_ERROR_SRPINIT_LOOP_SAFEGUARD;
        public static final int IBKEY_ERROR_UNKNOWN_SECOND_FACTOR_TYPE = R.string.IBKEY_ERROR_UNKNOWN_SECOND_FACTOR_TYPE;
        public static final int IBKEY_ERROR_USER_NOT_ALLOWED = R.string.IBKEY_ERROR_USER_NOT_ALLOWED;
        public static final int IBKEY_RECOVERY_UUID_CHANGED = R.string.IBKEY_RECOVERY_UUID_CHANGED;
        public static final int IBKEY_VALIDATION_ERROR_CONSECUTIVE = R.string.IBKEY_VALIDATION_ERROR_CONSECUTIVE;
        public static final int IBKEY_VALIDATION_ERROR_GREATER_THAN_ZERO = R.string.IBKEY_VALIDATION_ERROR_GREATER_THAN_ZERO;
        public static final int IBKEY_VALIDATION_ERROR_MATCH = R.string.IBKEY_VALIDATION_ERROR_MATCH;
        public static final int IBKEY_VALIDATION_ERROR_MIN_LENGTH_1 = R.string.IBKEY_VALIDATION_ERROR_MIN_LENGTH_1;
        public static final int IBKEY_VALIDATION_ERROR_MIN_LENGTH_4 = R.string.IBKEY_VALIDATION_ERROR_MIN_LENGTH_4;
        public static final int IBKEY_VALIDATION_ERROR_MIN_LENGTH_6 = R.string.IBKEY_VALIDATION_ERROR_MIN_LENGTH_6;
        public static final int IBKEY_VALIDATION_ERROR_REQUIRE_NUMBER = R.string.IBKEY_VALIDATION_ERROR_REQUIRE_NUMBER;
        public static final int IBKEY_VALIDATION_PIN_SHOULD_NOT_MATCH = R.string.IBKEY_VALIDATION_PIN_SHOULD_NOT_MATCH;
        // atws.shared.services and the dialogs it makes
        public static final int CONFIRM = R.string.CONFIRM;
        public static final int FAILED_TO_OPEN_LINK_NO_APPLICATION = R.string.FAILED_TO_OPEN_LINK_NO_APPLICATION;
        public static final int CALL = R.string.CALL;
        public static final int PUT = R.string.PUT;
        public static final int LOADING_CONTRACTS = R.string.LOADING_CONTRACTS;
        public static final int LOADING_DATA_FAILED = R.string.LOADING_DATA_FAILED;
        public static final int LOADING_STRIKES = R.string.LOADING_STRIKES;
        public static final int NO_DATA = R.string.NO_DATA;
        public static final int QUOTES_MSG_1 = R.string.QUOTES_MSG_1;
        public static final int QUOTES_MSG_2 = R.string.QUOTES_MSG_2;
        public static final int QUOTES_MSG_3 = R.string.QUOTES_MSG_3;
        public static final int QUOTES_MSG_5 = R.string.QUOTES_MSG_5;
        public static final int STRIKE_LIST_EMPTY = R.string.STRIKE_LIST_EMPTY;
        public static final int TIMEOUT = R.string.TIMEOUT;
        public static final int AVERAGE_LONG = R.string.AVERAGE_LONG;
        public static final int BUY = R.string.BUY;
        public static final int CANNOT_SHOW_BBO_EXCHANGES_DIALOG = R.string.CANNOT_SHOW_BBO_EXCHANGES_DIALOG;
        public static final int CLOSE_LABEL_LONG = R.string.CLOSE_LABEL_LONG;
        public static final int EPS_LABEL = R.string.EPS_LABEL;
        public static final int HIST_VOL_LONG = R.string.HIST_VOL_LONG;
        public static final int IMP_VOL_LONG = R.string.IMP_VOL_LONG;
        public static final int OK = R.string.OK;
        public static final int OPEN_LABEL_LONG = R.string.OPEN_LABEL_LONG;
        public static final int PE_LABEL = R.string.PE_LABEL;
        public static final int SELL = R.string.SELL;
        public static final int TODAY_LONG = R.string.TODAY_LONG;
        // atws.shared.activity.orders
        public static final int WHEEL_CONFIRMATION_ORDER = R.string.WHEEL_CONFIRMATION_ORDER;
        public static final int ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR = R.string.ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR;
    }

    public static final class IdRes {
        // the price wheel's bid, ask and mid drop-down (BidAskPriceWheelController)
        public static final int layout_bid_ask_holder = R.id.layout_bid_ask_holder;
        public static final int ask_price = R.id.ask_price;
        public static final int bid_price = R.id.bid_price;
        public static final int mid_price = R.id.mid_price;
        public static final int ask_label = R.id.ask_label;
        public static final int bid_label = R.id.bid_label;
        public static final int mid_label = R.id.mid_label;
        public static final int ask_diamond = R.id.ask_diamond;
        public static final int bid_diamond = R.id.bid_diamond;
        public static final int mid_diamond = R.id.mid_diamond;
        public static final int quotes_list = R.id.quotes_list;
        public static final int mainData = R.id.mainData;
        public static final int lastPrice = R.id.lastPrice;
        public static final int changePrice = R.id.changePrice;
        public static final int changePercent = R.id.changePercent;
        public static final int bidPrice = R.id.bidPrice;
        public static final int askPrice = R.id.askPrice;
        public static final int expansion = R.id.expansion;
        public static final int additionalData = R.id.additionalData;
        public static final int subheader = R.id.subheader;
        public static final int message = R.id.message;
        // the alerts' dialogs, the scanner filter editor, the watchlist sync
        public static final int watchlist_cloud_switch = R.id.watchlist_cloud_switch;
        public static final int watchlist_sync_button = R.id.watchlist_sync_button;
        public static final int watchlist_sync_status = R.id.watchlist_sync_status;
        public static final int scanner_name_edit = R.id.scanner_name_edit;
        public static final int scanner_name_display = R.id.scanner_name_display;
        public static final int filters_panel = R.id.filters_panel;
        public static final int spinner = R.id.spinner;
        public static final int label = R.id.label;
        public static final int edit_text = R.id.edit_text;
        public static final int sso_ib_link = R.id.sso_ib_link;
        public static final int button_no_thanks = R.id.button_no_thanks;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int green_button_id = R.id.green_button_id;
        public static final int icon = R.id.icon;
        public static final int text_alert_name = R.id.text_alert_name;
        public static final int after_title = R.id.after_title;
        public static final int study_param_editor_holder = R.id.study_param_editor_holder;
        public static final int dropDown = R.id.dropDown;
        public static final int chart_type = R.id.chart_type;
        public static final int barSize = R.id.barSize;
        public static final int timePeriod = R.id.timePeriod;
        public static final int outside_rth_holder = R.id.outside_rth_holder;
        public static final int outside_rth_cb = R.id.outside_rth_cb;
        public static final int volume_holder = R.id.volume_holder;
        public static final int volume_cb = R.id.volume_cb;
        public static final int indicator_holder = R.id.indicator_holder;
        public static final int studies_holder = R.id.studies_holder;
        public static final int studies_cb = R.id.studies_cb;
        public static final int annotations_holder = R.id.annotations_holder;
        public static final int annotations_cb = R.id.annotations_cb;
        public static final int last_price = R.id.last_price;
        public static final int change_price = R.id.change_price;
        public static final int change_percent = R.id.change_percent;
        public static final int md_availability = R.id.md_availability;
        public static final int window_header_layout = R.id.window_header_layout;
        public static final int price = R.id.price;
        public static final int time = R.id.time;
        public static final int time_zone = R.id.time_zone;
        public static final int exchange_label = R.id.exchange_label;
        public static final int md_container = R.id.md_container;
        public static final int full_screen_chart = R.id.full_screen_chart;
        // atws.shared.activity.config: the time zone selector
        public static final int timezone_list = R.id.timezone_list;
        // atws.shared.activity.alerts: a condition row of the alert editor
        public static final int separator = R.id.separator;
        public static final int text_view_condition = R.id.text_view_condition;
        public static final int delete_icon = R.id.delete_icon;
        public static final int table_header = R.id.table_header;
        // atws.shared.activity.orders: the order entry form
        public static final int EditStopLimitPrice = R.id.EditStopLimitPrice;
        public static final int EditStopPrice = R.id.EditStopPrice;
        public static final int EditTargetPrice = R.id.EditTargetPrice;
        public static final int LinearLayoutActionHolder = R.id.LinearLayoutActionHolder;
        public static final int LinearLayoutDSizeHolder = R.id.LinearLayoutDSizeHolder;
        public static final int LinearLayoutOTypeHolder = R.id.LinearLayoutOTypeHolder;
        public static final int LinearLayoutOptAccHolder = R.id.LinearLayoutOptAccHolder;
        public static final int LinearLayoutQTYHolder = R.id.LinearLayoutQTYHolder;
        public static final int LinearLayoutStatusHolder = R.id.LinearLayoutStatusHolder;
        public static final int QtyDropDown = R.id.QtyDropDown;
        public static final int QtyEditor = R.id.QtyEditor;
        public static final int QtyMinus = R.id.QtyMinus;
        public static final int QtyPlus = R.id.QtyPlus;
        public static final int SpinnerOptAcc = R.id.SpinnerOptAcc;
        public static final int SpinnerOptAccLabel = R.id.SpinnerOptAccLabel;
        public static final int SpinnerStopType = R.id.SpinnerStopType;
        public static final int SpinnerStopTypeLabel = R.id.SpinnerStopTypeLabel;
        public static final int StopLimitPriceHolder = R.id.StopLimitPriceHolder;
        public static final int StopLossDropDown = R.id.StopLossDropDown;
        public static final int StopLossEditor = R.id.StopLossEditor;
        public static final int StopLossLimitDropDown = R.id.StopLossLimitDropDown;
        public static final int StopLossLimitEditor = R.id.StopLossLimitEditor;
        public static final int StopLossLimitMinus = R.id.StopLossLimitMinus;
        public static final int StopLossLimitPlus = R.id.StopLossLimitPlus;
        public static final int StopLossMinus = R.id.StopLossMinus;
        public static final int StopLossPlus = R.id.StopLossPlus;
        public static final int StopPriceHolder = R.id.StopPriceHolder;
        public static final int StopTypeHolder = R.id.StopTypeHolder;
        public static final int TargetPriceDropDown = R.id.TargetPriceDropDown;
        public static final int TargetPriceEditor = R.id.TargetPriceEditor;
        public static final int TargetPriceHolder = R.id.TargetPriceHolder;
        public static final int TargetPriceMinus = R.id.TargetPriceMinus;
        public static final int TargetPricePlus = R.id.TargetPricePlus;
        public static final int TextViewActionValue = R.id.TextViewActionValue;
        public static final int TextViewDSizeValue = R.id.TextViewDSizeValue;
        public static final int TextViewOptAccValue = R.id.TextViewOptAccValue;
        public static final int TextViewQTYValue = R.id.TextViewQTYValue;
        public static final int TextViewStatusValue = R.id.TextViewStatusValue;
        public static final int TextViewStopLimitPriceValue = R.id.TextViewStopLimitPriceValue;
        public static final int TextViewStopPriceValue = R.id.TextViewStopPriceValue;
        public static final int TextViewStopTypeValue = R.id.TextViewStopTypeValue;
        public static final int TextViewTargetPriceValue = R.id.TextViewTargetPriceValue;
        public static final int account_selector_order_stub = R.id.account_selector_order_stub;
        public static final int account_selector_order_holder = R.id.account_selector_order_holder;
        public static final int order_preview_panel = R.id.order_preview_panel;
        public static final int order_preview_amount = R.id.order_preview_amount;
        public static final int order_preview_equity = R.id.order_preview_equity;
        public static final int order_preview_margin = R.id.order_preview_margin;
        public static final int order_preview_maintenance = R.id.order_preview_maintenance;
        public static final int order_preview_messages = R.id.order_preview_messages;
        public static final int algo_params = R.id.algo_params;
        public static final int appBarLayout = R.id.appBarLayout;
        public static final int askIBotButton = R.id.askIBotButton;
        public static final int askIBotLink = R.id.askIBotLink;
        public static final int attachOrderDescription = R.id.attachOrderDescription;
        public static final int attachOrdersButton = R.id.attachOrdersButton;
        public static final int attachProfitTakerRow = R.id.attachProfitTakerRow;
        public static final int attachProfitTakerSeparator = R.id.attachProfitTakerSeparator;
        public static final int attachProfitTakerSwitch = R.id.attachProfitTakerSwitch;
        public static final int attachStopLossRow = R.id.attachStopLossRow;
        public static final int attachStopLossSeparator = R.id.attachStopLossSeparator;
        public static final int attachStopLossSwitch = R.id.attachStopLossSwitch;
        public static final int attached_orders_container = R.id.attached_orders_container;
        public static final int hidden_focus_requester_loss_stop_price = R.id.hidden_focus_requester_loss_stop_price;
        public static final int hidden_focus_requester_opt_acc = R.id.hidden_focus_requester_opt_acc;
        public static final int hidden_focus_requester_stop_type = R.id.hidden_focus_requester_stop_type;
        public static final int hidden_focus_requester_stp_lmt_price = R.id.hidden_focus_requester_stp_lmt_price;
        public static final int hidden_focus_requester_target_price = R.id.hidden_focus_requester_target_price;
        public static final int iBotAdvOptions = R.id.iBotAdvOptions;
        public static final int iBotRow = R.id.iBotRow;
        public static final int iBotRowLabel = R.id.iBotRowLabel;
        public static final int iBotSeparator = R.id.iBotSeparator;
        public static final int oe_scroll = R.id.oe_scroll;
        public static final int order_entry_allocation_method_holder = R.id.order_entry_allocation_method_holder;
        public static final int order_entry_tif_holder = R.id.order_entry_tif_holder;
        public static final int order_entry_tif_profit_taker_holder = R.id.order_entry_tif_profit_taker_holder;
        public static final int order_entry_tif_stop_loss_holder = R.id.order_entry_tif_stop_loss_holder;
        public static final int order_subtype_holder = R.id.order_subtype_holder;
        public static final int order_subtype_row_value = R.id.order_subtype_row_value;
        public static final int placeholder = R.id.placeholder;
        public static final int preset_applied = R.id.preset_applied;
        public static final int preset_applied_deprioritised = R.id.preset_applied_deprioritised;
        public static final int preview_panel_container = R.id.preview_panel_container;
        public static final int custom_toast_root = R.id.custom_toast_root;
        // order, wheel, live order, portfolio and close all positions screens
        public static final int wheel_editor_container = R.id.wheel_editor_container;
        public static final int wheel_editor = R.id.wheel_editor;
        public static final int view_status = R.id.view_status;
        public static final int text_symbol = R.id.text_symbol;
        public static final int text_last = R.id.text_last;
        public static final int text_fill = R.id.text_fill;
        public static final int text_description = R.id.text_description;
        public static final int text_contract_details = R.id.text_contract_details;
        public static final int text_add_info = R.id.text_add_info;
        public static final int show_all = R.id.show_all;
        public static final int price_text_view = R.id.price_text_view;
        public static final int order_row_top = R.id.order_row_top;
        public static final int mkt_data_holder = R.id.mkt_data_holder;
        public static final int label_last = R.id.label_last;
        public static final int label_fill = R.id.label_fill;
        public static final int hidden = R.id.hidden;
        public static final int child_order_gap = R.id.child_order_gap;
        public static final int cap_value = R.id.cap_value;
        public static final int cap_spinner_label = R.id.cap_spinner_label;
        public static final int cap_spinner = R.id.cap_spinner;
        public static final int cap_editor = R.id.cap_editor;
        public static final int cap_dropdown = R.id.cap_dropdown;
        public static final int button_ok = R.id.button_ok;
        public static final int bid_ask_label = R.id.bid_ask_label;
        public static final int bid_ask_diamond = R.id.bid_ask_diamond;
        public static final int DESCRIPTION = R.id.DESCRIPTION;
        public static final int COLUMN_0 = R.id.COLUMN_0;
        // atws.shared.ui
        public static final int edit_wheel = R.id.edit_wheel;
        public static final int layout_wheel_holder = R.id.layout_wheel_holder;
        public static final int button_plus = R.id.button_plus;
        public static final int button_minus = R.id.button_minus;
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
        // atws.shared.raltara.ui
        public static final int tws_push_publish_date = R.id.tws_push_publish_date;
        public static final int tws_push_publish_time = R.id.tws_push_publish_time;
        public static final int tws_push_title = R.id.tws_push_title;
        public static final int tws_push_expand_details = R.id.tws_push_expand_details;
        public static final int tws_push_chevron = R.id.tws_push_chevron;
        public static final int tws_push_show_html_button = R.id.tws_push_show_html_button;
        public static final int tws_push_open_indicator = R.id.tws_push_open_indicator;
        public static final int avg_daily_volume = R.id.avg_daily_volume;
        public static final int bbo_exchanges_text = R.id.bbo_exchanges_text;
        public static final int close = R.id.close;
        public static final int contract_data = R.id.contract_data;
        public static final int earnings_container = R.id.earnings_container;
        public static final int eps = R.id.eps;
        public static final int hist_vol = R.id.hist_vol;
        public static final int imp_vol = R.id.imp_vol;
        public static final int leftColumn = R.id.leftColumn;
        public static final int leg_details_expansion = R.id.leg_details_expansion;
        public static final int leg_details_section = R.id.leg_details_section;
        public static final int legs_container = R.id.legs_container;
        public static final int legs_details_description = R.id.legs_details_description;
        public static final int legs_details_header = R.id.legs_details_header;
        public static final int legs_sum = R.id.legs_sum;
        public static final int open = R.id.open;
        public static final int option_stats_container = R.id.option_stats_container;
        public static final int pe = R.id.pe;
        public static final int rightColumn = R.id.rightColumn;
        public static final int symbol = R.id.symbol;
        public static final int volume = R.id.volume;
        // atws.shared.activity.orders (order form fields)
        public static final int DisplayDropDown = R.id.DisplayDropDown;
        public static final int DisplayEditor = R.id.DisplayEditor;
        public static final int DisplayMinus = R.id.DisplayMinus;
        public static final int DisplayPlus = R.id.DisplayPlus;
        public static final int EditRelOffset = R.id.EditRelOffset;
        public static final int EditStop = R.id.EditStop;
        public static final int EditTrailing = R.id.EditTrailing;
        public static final int EditTrigger = R.id.EditTrigger;
        public static final int LinearLayoutRelOffsetHolder = R.id.LinearLayoutRelOffsetHolder;
        public static final int LinearLayoutStopHolder = R.id.LinearLayoutStopHolder;
        public static final int LinearLayoutTrailingHolder = R.id.LinearLayoutTrailingHolder;
        public static final int LinearLayoutTriggerHolder = R.id.LinearLayoutTriggerHolder;
        public static final int OrthOff = R.id.OrthOff;
        public static final int OrthOn = R.id.OrthOn;
        public static final int RelOffsetDropDown = R.id.RelOffsetDropDown;
        public static final int RelOffsetEditor = R.id.RelOffsetEditor;
        public static final int RelOffsetMinus = R.id.RelOffsetMinus;
        public static final int RelOffsetPlus = R.id.RelOffsetPlus;
        public static final int RowLabel = R.id.RowLabel;
        public static final int SpinnerAllocationMethod = R.id.SpinnerAllocationMethod;
        public static final int SpinnerAllocationMethodLabel = R.id.SpinnerAllocationMethodLabel;
        public static final int SpinnerORTH = R.id.SpinnerORTH;
        public static final int SpinnerTIF = R.id.SpinnerTIF;
        public static final int SpinnerTifLabel = R.id.SpinnerTifLabel;
        public static final int SpinnerTrailingUnit = R.id.SpinnerTrailingUnit;
        public static final int SpinnerTrailingUnitLabel = R.id.SpinnerTrailingUnitLabel;
        public static final int StopPriceDropDown = R.id.StopPriceDropDown;
        public static final int StopPriceEditor = R.id.StopPriceEditor;
        public static final int StopPriceMinus = R.id.StopPriceMinus;
        public static final int StopPricePlus = R.id.StopPricePlus;
        public static final int TextViewAllocationMethodValue = R.id.TextViewAllocationMethodValue;
        public static final int TextViewRelOffsetValue = R.id.TextViewRelOffsetValue;
        public static final int TextViewStopValue = R.id.TextViewStopValue;
        public static final int TextViewTIFValue = R.id.TextViewTIFValue;
        public static final int TextViewTrailingUnitValue = R.id.TextViewTrailingUnitValue;
        public static final int TextViewTrailingValue = R.id.TextViewTrailingValue;
        public static final int TextViewTriggerValue = R.id.TextViewTriggerValue;
        public static final int TrailingDropDown = R.id.TrailingDropDown;
        public static final int TrailingEditor = R.id.TrailingEditor;
        public static final int TrailingMinus = R.id.TrailingMinus;
        public static final int TrailingPlus = R.id.TrailingPlus;
        public static final int TriggerPriceDropDown = R.id.TriggerPriceDropDown;
        public static final int TriggerPriceEditor = R.id.TriggerPriceEditor;
        public static final int TriggerPriceMinus = R.id.TriggerPriceMinus;
        public static final int TriggerPricePlus = R.id.TriggerPricePlus;
        public static final int acc_label = R.id.acc_label;
        public static final int acc_spinner = R.id.acc_spinner;
        public static final int custom_combo_text = R.id.custom_combo_text;
        public static final int hidden_focus_requester = R.id.hidden_focus_requester;
        public static final int hidden_focus_requester_display = R.id.hidden_focus_requester_display;
        public static final int hidden_focus_requester_qty = R.id.hidden_focus_requester_qty;
        public static final int hidden_focus_requester_rel_offset = R.id.hidden_focus_requester_rel_offset;
        public static final int hidden_focus_requester_stp_price = R.id.hidden_focus_requester_stp_price;
        public static final int hidden_focus_requester_trail = R.id.hidden_focus_requester_trail;
        public static final int hidden_focus_requester_trigger_price = R.id.hidden_focus_requester_trigger_price;
        public static final int LinearLayoutLimitPriceHolder = R.id.LinearLayoutLimitPriceHolder;
        public static final int EditLimitPrice = R.id.EditLimitPrice;
        public static final int TextViewLimitPriceValue = R.id.TextViewLimitPriceValue;
        public static final int LimitPriceDropDown = R.id.LimitPriceDropDown;
        public static final int LimitPriceEditor = R.id.LimitPriceEditor;
        public static final int LimitPriceMinus = R.id.LimitPriceMinus;
        public static final int LimitPricePlus = R.id.LimitPricePlus;
        public static final int hidden_focus_requester_lmt_price = R.id.hidden_focus_requester_lmt_price;
        public static final int LinearLayoutPercentHolder = R.id.LinearLayoutPercentHolder;
        public static final int EditPercent = R.id.EditPercent;
        public static final int TextViewPercentValue = R.id.TextViewPercentValue;
        public static final int PercentDropDown = R.id.PercentDropDown;
        public static final int PercentEditor = R.id.PercentEditor;
        public static final int PercentMinus = R.id.PercentMinus;
        public static final int PercentPlus = R.id.PercentPlus;
        public static final int hidden_focus_requester_percent = R.id.hidden_focus_requester_percent;
        public static final int LinearLayoutLmtOffsetHolder = R.id.LinearLayoutLmtOffsetHolder;
        public static final int EditLmtOffset = R.id.EditLmtOffset;
        public static final int TextViewLmtOffsetValue = R.id.TextViewLmtOffsetValue;
        public static final int LmtOffsetDropDown = R.id.LmtOffsetDropDown;
        public static final int LmtOffsetEditor = R.id.LmtOffsetEditor;
        public static final int LmtOffsetMinus = R.id.LmtOffsetMinus;
        public static final int LmtOffsetPlus = R.id.LmtOffsetPlus;
        public static final int hidden_focus_requester_lmt_offset = R.id.hidden_focus_requester_lmt_offset;
        public static final int LinearLayoutAllocationPercentHolder = R.id.LinearLayoutAllocationPercentHolder;
        public static final int EditAllocationPercent = R.id.EditAllocationPercent;
        public static final int TextViewAllocationPercentValue = R.id.TextViewAllocationPercentValue;
        public static final int AllocationPercentDropDown = R.id.AllocationPercentDropDown;
        public static final int AllocationPercentEditor = R.id.AllocationPercentEditor;
        public static final int AllocationPercentMinus = R.id.AllocationPercentMinus;
        public static final int AllocationPercentPlus = R.id.AllocationPercentPlus;
        public static final int hidden_focus_requester_allocation_percent = R.id.hidden_focus_requester_allocation_percent;
        public static final int trailing_label_holder = R.id.trailing_label_holder;
        public static final int value = R.id.value;
    }

    public static final class LayoutRes {
        // a row of the price wheel's drop-down (BidAskPriceWheelController)
        public static final int wheel_item_price_drop_down = R.layout.wheel_item_price_drop_down;
        // atws.shared.activity.orders: the order preview panel
        public static final int order_preview_panel = R.layout.order_preview_panel;
        // the alerts' dialogs, the scanner filter editor
        public static final int labeled_dropdown_editor = R.layout.labeled_dropdown_editor;
        public static final int quote_edit_row_layout = R.layout.quote_edit_row_layout;
        public static final int simple_spinner_dropdown_item_unified = R.layout.simple_spinner_dropdown_item_unified;
        public static final int label_text_editor = R.layout.label_text_editor;
        public static final int pending_account_oe_dialog = R.layout.pending_account_oe_dialog;
        public static final int paper_account_disclaimer_dlg = R.layout.paper_account_disclaimer_dlg;
        public static final int paper_account_no_longer_preview_dlg = R.layout.paper_account_no_longer_preview_dlg;
        public static final int suppressible_dlg_with_close_and_green_button = R.layout.suppressible_dlg_with_close_and_green_button;
        // atws.shared.activity.liveorders: a working order's row
        public static final int live_orders_row_adv_new = R.layout.live_orders_row_adv_new;
        public static final int chart_settings_dlg = R.layout.chart_settings_dlg;
        public static final int partition_info_disclaimer = R.layout.partition_info_disclaimer;
        public static final int study_param_editor = R.layout.study_param_editor;
        public static final int study_param_choice = R.layout.study_param_choice;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        // atws.shared.activity.config: the time zone selector
        public static final int timezone_selector_list = R.layout.timezone_selector_list;
        // atws.shared.activity.alerts: a condition row of the alert editor
        public static final int alert_condition_row = R.layout.alert_condition_row;
        // atws.shared.activity.orders: the order entry form
        public static final int account_selector_order_drop_down_new = R.layout.account_selector_order_drop_down_new;
        public static final int custom_toast = R.layout.custom_toast;
        public static final int chart_tab_item = R.layout.chart_tab_item;
        // order, wheel, live order, portfolio and close all positions screens
        public static final int wheel_for_qty_drop_down_new = R.layout.wheel_for_qty_drop_down_new;
        public static final int wheel_for_price_drop_down_new = R.layout.wheel_for_price_drop_down_new;
        public static final int wheel_for_display_drop_down_new = R.layout.wheel_for_display_drop_down_new;
        public static final int wheel_editor_container = R.layout.wheel_editor_container;
        public static final int page_config_item = R.layout.page_config_item;
        public static final int tws_push_list_item = R.layout.tws_push_list_item;
        public static final int bbo_exchange_dialog = R.layout.bbo_exchange_dialog;
        public static final int combo_legs_details = R.layout.combo_legs_details;
        // atws.shared.activity.orders
        public static final int custom_combo_text = R.layout.custom_combo_text;
        public static final int drop_down_with_extra_text_item = R.layout.drop_down_with_extra_text_item;
        public static final int multiline_drop_down = R.layout.multiline_drop_down;
        public static final int order_entry_label_row = R.layout.order_entry_label_row;
        public static final int order_entry_spinner_item_new = R.layout.order_entry_spinner_item_new;
        public static final int order_entry_tif_orth_spinner_item = R.layout.order_entry_tif_orth_spinner_item;
        public static final int order_spinner_item = R.layout.order_spinner_item;
    }

    public static final class ColorRes {
        // atws.shared.activity.orders: the order entry form
        public static final int buy_blue_100 = R.color.buy_blue_100;
        public static final int buy_blue_5 = R.color.buy_blue_5;
        public static final int buy_blue_background = R.color.buy_blue_background;
        public static final int buy_progress_gradient = R.attr.buy_progress_gradient;
        public static final int negative_red_100 = R.color.negative_red_100;
        public static final int positive_green_100 = R.color.positive_green_100;
        public static final int GRAY = R.color.GRAY;
        /** The theme's accent colour (an attribute, resolved by ViewUtils.resolveColor). */
        public static final int colorAccent = R.attr.colorAccent;
        public static final int na_color = R.color.na_color;
        public static final int frozen_up = R.color.frozen_up;
        public static final int frozen_down = R.color.frozen_down;
        public static final int frozen_fg = R.color.frozen_fg;
        public static final int negative_red_5 = R.color.negative_red_5;
        public static final int negative_red_background = R.color.negative_red_background;
        public static final int sell_progress_gradient = R.attr.sell_progress_gradient;
        public static final int secondary_text = R.color.secondary_text;
        // order, wheel, live order, portfolio and close all positions screens
        public static final int halted_fg = R.color.halted_fg;
        public static final int halted_bg = R.color.halted_bg;
        public static final int mid_price_text = R.attr.mid_price_text;
        public static final int mid_price_background = R.attr.mid_price_background;
        public static final int negative_red_10 = R.attr.negative_red_10;
        public static final int buy_blue_10 = R.attr.buy_blue_10;
        public static final int chevron_color = R.color.chevron_color;
        public static final int primary_text = R.color.primary_text;
    }

    public static final class ColorValues {
        // order, wheel, live order, portfolio and close all positions screens
        public static final int semi_transparent_gray = R.color.semi_transparent_gray;
        public static final int order_entry_drop_down_md_delay = R.color.order_entry_drop_down_md_delay;
    }

    public static final class DimenRes {
        // order, wheel, live order, portfolio and close all positions screens
        public static final int order_entry_drop_down_item_top_bottom_gap_for_price = R.dimen.order_entry_drop_down_item_top_bottom_gap_for_price;
        public static final int order_entry_drop_down_item_top_bottom_gap = R.dimen.order_entry_drop_down_item_top_bottom_gap;
        public static final int order_entry_drop_down_item_text_size = R.dimen.order_entry_drop_down_item_text_size;
        public static final int order_entry_drop_down_item_calc_max_width = R.dimen.order_entry_drop_down_item_calc_max_width;
        public static final int dialog_editor_right_margin = R.dimen.dialog_editor_right_margin;
        public static final int child_order_shift_step = R.dimen.child_order_shift_step;
    }

    public static final class ResourceIds {
        public static final int order_entry_drop_down_item_text_size = R.dimen.order_entry_drop_down_item_text_size;
        // the alerts' dialogs, the scanner filter editor
        public static final int standart_inset = R.dimen.standart_inset;
        public static final int timezone_selector_dialog_minwidth = R.dimen.timezone_selector_dialog_minwidth;
        public static final int watchlist_scroll_tolerance = R.dimen.watchlist_scroll_tolerance;
        public static final int fixed_column_shadow_width = R.dimen.fixed_column_shadow_width;
        public static final int standart_scroll_inset = R.dimen.standart_scroll_inset;
        public static final int extended_cd_more_button_font = R.dimen.extended_cd_more_button_font;
        public static final int fab_top_expand_limit = R.dimen.fab_top_expand_limit;
        public static final int chart_message_font_size = R.dimen.chart_message_font_size;
        public static final int chevron_arrow_thickness = R.dimen.chevron_arrow_thickness;
        public static final int wheel_for_drop_item_min_width = R.dimen.wheel_for_drop_item_min_width;
        public static final int dialog_drop_dwn_right_margin = R.dimen.dialog_drop_dwn_right_margin;
        public static final int max_scroll = R.dimen.max_scroll;
        public static final int chart_settings_dlg_min_height = R.dimen.chart_settings_dlg_min_height;
        public static final int chart_settings_dlg_max_width = R.dimen.chart_settings_dlg_max_width;
        public static final int preview_chevron_thickness = R.dimen.preview_chevron_thickness;
    }

    public static final class IconResources {
        // the alerts' dialogs, the scanner filter editor
        public static final int swipeedge = R.drawable.swipeedge;
        public static final int info = R.drawable.info;
        public static final int info_new = R.drawable.info_new;
        public static final int curr_page = R.drawable.curr_page;
        public static final int other_page = R.drawable.other_page;
        public static final int tws_toolbar_buysell = R.drawable.tws_toolbar_buysell;
        public static final int tws_toolbar_orders = R.drawable.tws_toolbar_orders;
        // order, wheel, live order, portfolio and close all positions screens
        public static final int oe_drop_down_popup_selection_bg = R.drawable.oe_drop_down_popup_selection_bg;
        public static final int ib_icon = R.drawable.ib_icon;
        public static final int ib_key_icon = R.drawable.ib_key_icon;
    }

    public static final class AnimRes {
        public static final int slide_left_in = R.anim.slide_left_in;
        public static final int slide_left_out = R.anim.slide_left_out;
        public static final int slide_right_in = R.anim.slide_right_in;
        public static final int slide_right_out = R.anim.slide_right_out;
        // the alerts' dialogs, the scanner filter editor
        public static final int slide_right_in_navmenu_hint = R.anim.slide_right_in_navmenu_hint;
    }

    public static final class AttrRes {
        public static final int buy_blue_100 = R.attr.buy_blue_100;
        public static final int frozen_fg = R.attr.frozen_fg;
        public static final int halted_fg = R.attr.halted_fg;
        public static final int negative_red_100 = R.attr.negative_red_100;
        public static final int primary_text = R.attr.primary_text;
    }

    public static final class BackgroundRes {
        public static final int transparent_black = R.color.transparent_black;
    }

    public static final class StyleRes {
        public static final int AppCompatIconDialogDarkNoneDimming = R.style.AppCompatIconDialogDarkNoneDimming;
        public static final int AppCompatIconDialogNoneDimming = R.style.AppCompatIconDialogNoneDimming;
        public static final int ChartDialog = R.style.ChartDialog;
        public static final int ChartDialogDark = R.style.ChartDialogDark;
    }

    public static final class ThemeRes {
        // atws.shared.activity.wheeleditor: the wheel editor dialogs
        public static final int AppCompatIconDialogDarkNoneDimming = R.style.AppCompatIconDialogDarkNoneDimming;
        public static final int AppCompatIconDialogNoneDimming = R.style.AppCompatIconDialogNoneDimming;
    }

    /**
     * The view id resources that the contract details rows name directly.
     */
    public static final class id {
        public static final int ask_label = R.id.ask_label;
        public static final int ask_price_big = R.id.ask_price_big;
        public static final int ask_price_pip = R.id.ask_price_pip;
        public static final int ask_price_small = R.id.ask_price_small;
        public static final int ask_size = R.id.ask_size;
        public static final int ask_size_cross = R.id.ask_size_cross;
        public static final int bid_label = R.id.bid_label;
        public static final int bid_price_big = R.id.bid_price_big;
        public static final int bid_price_pip = R.id.bid_price_pip;
        public static final int bid_price_small = R.id.bid_price_small;
        public static final int bid_size = R.id.bid_size;
        public static final int bid_size_cross = R.id.bid_size_cross;
        public static final int btn_add_to_watchlist = R.id.btn_add_to_watchlist;
        public static final int btn_book_trader = R.id.btn_book_trader;
        public static final int btn_exercise_option = R.id.btn_exercise_option;
        public static final int btn_wheel = R.id.btn_wheel;
        public static final int btn_wheel_text_view = R.id.btn_wheel_text_view;
        public static final int extra_panel_new_label = R.id.extra_panel_new_label;
        public static final int futures_button = R.id.futures_button;
        public static final int label = R.id.label;
        public static final int legs_details_button = R.id.legs_details_button;
        public static final int options_button = R.id.options_button;
        public static final int options_buttons_container = R.id.options_buttons_container;
        public static final int options_buttons_separator = R.id.options_buttons_separator;
        public static final int separator_1 = R.id.separator_1;
        public static final int separator_2 = R.id.separator_2;
        public static final int separator_3 = R.id.separator_3;
        public static final int space_taker = R.id.space_taker;
        public static final int value = R.id.value;
        public static final int webapp_options_button = R.id.webapp_options_button;
    }

    /**
     * The colour resources that the contract details rows name directly.
     */
    public static final class color {
        public static final int delayed_bg = R.color.delayed_bg;
        public static final int halted_bg = R.color.halted_bg;
        public static final int halted_fg = R.color.halted_fg;
    }

    /**
     * The text resources that the contract details rows name directly.
     */
    public static final class string {
        public static final int ADD_WATCHLIST = R.string.ADD_WATCHLIST;
        public static final int CANCEL = R.string.CANCEL;
        public static final int OK = R.string.OK;
        public static final int SUBSCRIPTION_TO_STUDY_IS_REQUIRED = R.string.SUBSCRIPTION_TO_STUDY_IS_REQUIRED;
    }
}
