package request;

/**
 * What the client tells the server about itself at login: PIN login and push switched on, the device, the client
 * type ("d" or "l") and the locale.
 */
public class LoginRequest {
    private final boolean m_mobile;
    private final boolean m_pinEnabled;
    private final boolean m_pushEnabled;
    private final String m_deviceInfo;
    private final String m_clientType;
    private final String m_locale;

    public LoginRequest(boolean mobile, boolean pinEnabled, boolean pushEnabled, String deviceInfo, String clientType, String locale) {
        m_mobile = mobile;
        m_pinEnabled = pinEnabled;
        m_pushEnabled = pushEnabled;
        m_deviceInfo = deviceInfo;
        m_clientType = clientType;
        m_locale = locale;
    }

    @Override
    public String toString() {
        return "mobile=" + m_mobile + ";pin=" + m_pinEnabled + ";push=" + m_pushEnabled + ";device=" + m_deviceInfo
                + ";type=" + m_clientType + ";locale=" + m_locale;
    }
}
