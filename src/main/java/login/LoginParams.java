package login;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters the server sends with its login reply ("name=value" pairs).
 */
public class LoginParams extends LinkedHashMap<String, String> {

    public LoginParams(Map<String, String> params) {
        super(params);
    }

    /**
     * Reads "name=value" pairs separated by ';'.
     */
    public static Map<String, String> toMap(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    public String getClientVersion() {
        return get("version");
    }

    public String getHeartbeatInterval() {
        return get("heartbeatInterval");
    }

    public String getHeartbeatTimeout() {
        return get("heartbeatTimeout");
    }

    public boolean isReconnect() {
        return "1".equals(get("reconnect"));
    }

    public String getServerName() {
        return get("serverName");
    }

    public String getWaterMark() {
        return get("waterMark");
    }

    /**
     * "n": an upgrade is offered (once a day), "f": the upgrade is forced, "sn": silent; none: no upgrade.
     */
    public String getUpgradeType() {
        return get("upgradeType");
    }

    public String getUpgradeMessage() {
        return get("upgradeMessage");
    }

    public String getUpgradeUrl() {
        return get("upgradeUrl");
    }

    public boolean isReadOnly() {
        return "1".equals(get("readOnly"));
    }

    public String getShortName() {
        return get("shortName");
    }

    public String getLogoUrl() {
        return get("logoUrl");
    }

    /**
     * The user logged in, and the production and paper users of the same login ("prodUser", "paperUser").
     */
    public String getUserName() {
        return get("userName");
    }

    public String getProdUserName() {
        return get("prodUser");
    }

    public String getPaperUserName() {
        return get("paperUser");
    }

    public boolean hasPaperUser() {
        String paper = getPaperUserName();
        return paper != null && !paper.isEmpty();
    }

    public String getSessionInfo() {
        return get("sessionInfo");
    }
}
