/*
 * Configures the push-message connection as one shared instance, created on demand on top of
 * AbstractConnectionConfig. getConnection builds it once, using the farm read from
 * AppPersistentSettings and the current network state, then calls connect; later calls return the
 * same object. The overrides set the connection's policy: persistent and secure, no session,
 * redirect hosts taken from the hostRedirects table, routing gated by Control settings, and pings
 * sent as a named request. Settings are read from AppPersistentSettings and redirect hosts are
 * written back to it. clearRedirectSettings removes the keys this class stores.
 */
package atws.shared.raltara;

import android.content.Context;
import android.net.NetworkInfo;

import account2.Control;

import atws.shared.persistent.AppPersistentSettings;

import com.connection.connect.AbstractConnectionConfig;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionTarget;
import utils.Logger;
import com.connection.util.PingParams;
import com.raltara.service.PushBroadcastReceiver;

public class TwsPushConnection extends AbstractConnectionConfig {
    /**
     * Set on the first getConnection call and never reset in this class, so connectivity is
     * sampled only at that first call.
     */
    private static TwsPushConnection instance = null;

    protected TwsPushConnection(final boolean hasDataConnectivity) {
        super(AppPersistentSettings.instance.getPushFarm(), hasDataConnectivity);
    }

    public static ConnectionConfig getConnection(Context context) {
        if (instance == null) {
            NetworkInfo networkInfo = PushBroadcastReceiver.getNetworkInfo(context);
            // A missing NetworkInfo, as when there is no active network, counts as no data
            // connectivity.
            instance = new TwsPushConnection((networkInfo != null) && networkInfo.isConnected());
            // connect is issued only when the instance is first built; later calls return the
            // instance without calling it again.
            instance.connect();
        }
        return instance;
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    protected boolean isRelaxed() {
        return Control.isRelaxedMode();
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected boolean isSessionRequired() {
        return false;
    }

    @Override
    protected boolean isRedirectValid(String key) {
        return false;
    }

    @Override
    protected boolean isRedirectAllowed() {
        return false;
    }

    @Override
    protected long getLastConnectTime() {
        return 0;
    }

    @Override
    protected void onHostChanged(String prevHost) {

    }

    @Override
    public void onRedirectScheduled(String oldHost, String currentHost, long retry) {
    }

    @Override
    protected boolean supportsRedirect() {
        return true;
    }

    @Override
    protected boolean isHostValid(String host) {
        return false;
    }

    @Override
    protected boolean isRoutingEnabled() {
        return Control.getInstance().getSettings().isEnabled();
    }

    @Override
    protected String getPingKey() {
        return null;
    }

    @Override
    protected void onPingCompleted() {
        Logger.log("TwsPushConnectionLogic.pingCompleted");
    }

    @Override
    protected boolean sendPingParams(final PingParams ping) {
        // Passes isSessionRequired() as the session flag of the ping request, and that method
        // returns false in this class.
        return sendPingRequest("TWS_IB_PUSH-PingParams", ping, isSessionRequired());
    }

    @Override
    protected String loadSetting(String name) {
        return AppPersistentSettings.instance.getString(name);
    }

    @Override
    protected void onSettingChanged(String name, String value) {

    }

    @Override
    protected String getLogPrefix() {
        // Puts PUSH- in front of the base prefix so this connection's log lines can be told apart.
        return "PUSH-" + super.getLogPrefix();
    }

    @Override
    protected String resolveHost(final String host, final ConnectionTarget target) {
        return host;
    }

    @Override
    protected ConnectionTarget resolveTarget(final ConnectionTarget target) {
        return target;
    }

    /**
     * Pairs each connection target with the settings key that holds its redirect host and with the
     * default host from ConnectionAddress; getHostRedirects hands this table to the base class.
     */
    private static HostRedirect[] hostRedirects = {
            new HostRedirect(ConnectionTarget.PAID, "REDIRECT_IB_PUSH_HOST_FOR_PAID", ConnectionAddress.PAID.getHost()),
            new HostRedirect(ConnectionTarget.DEMO, "REDIRECT_IB_PUSH_HOST_FOR_DEMO", ConnectionAddress.DEMO.getHost()) };

    @Override
    protected void onMessage(String msg) {

    }

    @Override
    public void setRedirectHost(String host) {
        super.setRedirectHost(host);
        // Persists the host under the PAID redirect key, which is also the key that
        // clearRedirectSettings removes.
        AppPersistentSettings.instance.setString("REDIRECT_IB_PUSH_HOST_FOR_PAID", host);
    }

    @Override
    protected HostRedirect[] getHostRedirects() {
        return hostRedirects;
    }

    public static void clearRedirectSettings() {
        // Clears both redirect keys listed in hostRedirects and the stored push farm; the instance
        // already created is not touched by this method.
        AppPersistentSettings.instance.remove("REDIRECT_IB_PUSH_HOST_FOR_PAID");
        AppPersistentSettings.instance.remove("REDIRECT_IB_PUSH_HOST_FOR_DEMO");
        AppPersistentSettings.instance.remove("IB_PUSH_SERVICE_FARM");
    }

    @Override
    protected long getRetryDelay() {
        return 0;
    }

}
