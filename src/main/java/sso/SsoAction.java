package sso;

import utils.FixGroup;
import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import links.SsoLink;

/**
 * <p>Objects of this class represent an <b>SSO action</b>.</p>
 * <p>An action can either be created directly, or parsed from an SSO URL.</p>
 * <p>Format of SSO action URL: <tt>'sso://'[action=\a&service=\s&webaccess=\w]*</tt></p>
 */
public class SsoAction implements Serializable {
    /**
     * Declared before the static actions so it already exists when their constructors register
     * themselves. Static initializers run in text order, so placed below them it would still be
     * null at that point.
     */
    private static final ObjectList registry = new ObjectList();

    public static SsoAction acctMgmtMain = new SsoAction("ACCT_MGMT_MAIN", "AM.LOGIN");
    public static SsoAction taMobileReadonly = new SsoAction("TA_MOBILE_READONLY", null);
    public static SsoAction taMarketData = new SsoAction("TA_MARKET_DATA", "AM.LOGIN");
    /**
     * The six-argument constructor neither registers nor requires a URL, so this action and
     * appComplete are registered in the static block below. Here the action, ACCT_MGMT_MAIN,
     * differs from the name.
     */
    public static SsoAction pendAccCompleteIbApp = new SsoAction("PEND_ACC_COMPLETE_IB_APP", "ACCT_MGMT_MAIN", null, true, null, false);
    public static SsoAction appComplete = new SsoAction("APP_COMPLETE", null, null, true, null, false);

    public static SsoAction amNoAutologin = new SsoAction("AM_NO_AUTOLOGIN", null, true);

    public static SsoAction ibkeyHelpTool = new SsoAction("IBKEY_HELP_TOOL", "IBKEY.UTL");

    static {
        registry.add(pendAccCompleteIbApp);
        registry.add(appComplete);
    }

    private String url;

    public String getAction() {return action;}

    public String getName() {return name;}

    public String getService() {
        return service;
    }

    public boolean isWebAccess() {
        return webAccess;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public String getUrl() {
        return url;
    }

    protected boolean isUrlRequired() {
        return urlRequired;
    }

    private String  action;
    private final String name;
    private final String service;
    private final boolean webAccess;
    private Map<String, String> extraParams;
    private boolean urlRequired;

    public SsoAction(String name, String service) {
        this(name, service, false);
    }

    /**
     * Sets the action equal to the name, marks a URL as required and registers the instance, so
     * applyLinks sets url from any link that matches.
     */
    public SsoAction(String name, String service, boolean webAccess) {
        this(name, name, service, webAccess, null, true);
        registry.add(this);
    }

    /**
     * Used by parse: the action equals the name, no URL is required and the instance is not
     * registered.
     */
    public SsoAction(
            String name,
            String service,
            boolean webAccess,
            Map<String, String> extraParams
    ) {
        this(name, name, service, webAccess, extraParams, false);
    }

    public SsoAction(
            String name,
            String action,
            String service,
            boolean webAccess,
            Map<String, String> extraParams,
            boolean urlRequired
    ) {
        this.name = name;
        this.action = action;
        this.service = service;
        this.webAccess = webAccess;
        this.extraParams = extraParams;
        this.urlRequired = urlRequired;
    }

    /**
     * Both action and service must be present; otherwise a warning names the first one missing and
     * null is returned. The remaining parameters become extraParams. webaccess defaults to true
     * when absent or empty, and is otherwise true only for the exact text "true", so
     * webaccess=TRUE yields false.
     */
    public static SsoAction parse(final String url) {
        Map<String, String> parsedParams = parseParams(url);
        if (parsedParams != null) {
            String action = parsedParams.get("action");
            String service = parsedParams.get("service");
            if (service != null && action != null) {
                String webAccess = parsedParams.get("webaccess");
                parsedParams.remove("action");
                parsedParams.remove("service");
                parsedParams.remove("webaccess");
                return new SsoAction(action, service, Logger.isNotEmpty(webAccess) ? Boolean.TRUE.toString().equals(webAccess) : true, parsedParams);
            }
            if (action == null) {
                Logger.warning("SSO parameter 'action' is missing in '" + url + "'");
            } else if (service == null) {
                Logger.warning("SSO parameter 'service' is missing in '" + url + "'");
            }
        }
        return null;
    }

    private static Map<String, String> parseParams(String url) {
        Map<String, String> parsedParams = new HashMap<>();
        // Calls toLowerCase on url, so url must not be null. A non-sso URL yields an empty map,
        // which parse reports as a missing action.
        if (isSsoUrl(url)) {
            // 'sso://'[&action=\a&service=\s&webaccess=\w]*
            parseQuery(url, parsedParams, url.substring("sso://".length()));
        }
        return parsedParams;
    }

    private static void parseQuery(final String url, final Map<String, String> parsedParams, final String query) {
        FixGroup queryPairs = MessageBuilder.split(query.replace('?', "&".charAt(0)), "&");
        for (int i = 0; i < queryPairs.size(); i++) {
            FixGroup pair = MessageBuilder.split(queryPairs.getString(i), "=");
            if (pair.size() == 2) {
                parsedParams.put((String) pair.get(0), (String) pair.get(1));
            } else {
                Logger.warning("Encountered problem parsing SSO URL: " + url);
            }
        }
    }

    public static boolean isSsoUrl(String url) {
        return url.toLowerCase().startsWith("sso://");
    }

    private static boolean isHttpUrl(String url) {
        return Logger.isNotEmpty(url) && url.matches("^(http|https)://.*$");
    }

    public boolean hasActionOrUrl() {
        return Logger.isNotEmpty(action) || Logger.isNotEmpty(url);
    }

    public boolean isDefaultAction(){
        // Compares with the current action of ibkeyHelpTool, which applyLinks may have remapped; a
        // null action gives false.
        return ibkeyHelpTool.getAction().equals(action);
    }

    @Override
    public String toString() {
        return "SsoAction:" + name + ":" +
                (Logger.isNotEmpty(action) ? action+ ";" : "NO action;")+
                (Logger.isNotEmpty(service)? service + ";" : "")+
                (Logger.isNotEmpty(url)? "URL=" + url + ";" : "");
    }

    /**
     * Applies the first link whose name matches this action: remaps the action,
     * adds extra parameters and sets the url where required.
     */
    private void applyLinks(List<SsoLink> ssoLinks) {
        for (int i = 0; i < ssoLinks.size(); i++) {
            SsoLink ssoLink = ssoLinks.get(i);
            String name = ssoLink.getName();
            if (this.name.equals(name)) {
                String ssoLinkUrl = ssoLink.getUrl();
                Map<String, String> parsedParams = new HashMap<>();
                if(ssoLinkUrl.startsWith("sso://")) {
                    parsedParams = parseParams(ssoLinkUrl);
                }else{
                    parseQuery(ssoLinkUrl, parsedParams, ssoLinkUrl);
                }
                String action = parsedParams.get("action");
                if(action != null){
                    this.action = action;
                    parsedParams.remove("action");
                    Logger.log(String.format("sso link '%s' action remapped to '%s'", this.name, action));
                }
                // Link parameters are merged into any existing extraParams, and values with the
                // same name are overwritten. The action key was removed above, so it never becomes
                // an extra parameter.
                if(!parsedParams.isEmpty()) {
                    if (this.extraParams == null) {
                        this.extraParams = new HashMap<>();
                    }
                    for(String parsedParamName : parsedParams.keySet()) {
                        String parsedParamValue = parsedParams.get(parsedParamName);
                        this.extraParams.put(parsedParamName, parsedParamValue);
                    }
                    Logger.log(String.format("sso link '%s' extraParams added: '%s'", this.name, parsedParams));
                }
                if (isUrlRequired()) {
                    this.url = ssoLinkUrl;
                    if (Logger.isDebugEnabled()) {
                        Logger.log(String.format("sso link: action '%s' was updated to use url=%s.", this.name, url));
                    }
                }else if(isHttpUrl(ssoLinkUrl)){//link covers the case of a usual uri
                    this.url = ssoLinkUrl;
                    if (Logger.isDebugEnabled()) {
                        Logger.log(String.format("sso link: action '%s' was updated to use (http|https) url=%s.", this.name, url));
                    }
                }
                break;
            }
        }
    }

    /**
     * Example: extraParams {a=1} yields "&a=1". With several entries the order follows the map's
     * iteration, and values are not URL-encoded. With no parameters the result is an empty string.
     */
    public String getExtraQuery() {
        String extraQuery = "";
        if (extraParams != null && !extraParams.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String key : extraParams.keySet()) {
                builder.append("&").append(key).append("=").append(extraParams.get(key));
            }
            extraQuery = builder.toString();
        }
        return extraQuery;
    }

    public String toSsoUrl(String extraQuery) {
        StringBuilder builder = new StringBuilder("sso://");
        builder.append("action").append("=").append(action).append("&");
        builder.append("service").append("=").append(service).append("&");
        builder.append("webaccess").append("=").append(webAccess);
        if (Logger.isNotEmpty(extraQuery)) {
            if (!extraQuery.startsWith("&")) {
                builder.append("&");
            }
            builder.append(extraQuery);
        }
        return builder.toString();
    }

    /**
     * Runs applyLinks on every registered action in registration order. Actions registered after
     * this call keep their unmapped values until applyAll runs again.
     */
    public static void applyAll(List<SsoLink> ssoLinks) {
        for (int i = 0; i < registry.size(); i++) {
            SsoAction ssoAction = (SsoAction) registry.get(i);
            ssoAction.applyLinks(ssoLinks);
        }
    }

    /**
     * Splits on ';' and numbers the ids from 1, so "a;b" gives serviceID1=a and serviceID2=b.
     * StringTokenizer skips empty pieces, so "a;;b" still yields two entries and an empty string
     * yields an empty map.
     */
    public static Map<String, String> parseServiceIds(String ids) {
        Map<String, String> services = new HashMap<>();
        int i = 0;
        StringTokenizer servicesStringTokenizer = new StringTokenizer(ids, ";");
        while (servicesStringTokenizer.hasMoreTokens()) {
            String serviceId = servicesStringTokenizer.nextToken();
            i++;
            services.put("serviceID" + i, serviceId);
        }
        return services;
    }
}
