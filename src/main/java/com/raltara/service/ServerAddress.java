/*
 * Host, port and client id for the push server, built from a 'host:port' string, from an Intent's
 * extras or from a Pair. An empty address is allowed and means no host with port 0. Otherwise the
 * string must split into exactly two parts, with a non-empty host and a nonzero numeric port.
 * isValid accepts either a real host with a positive port, or that empty form, and only when the
 * client id is non-empty.
 */
package com.raltara.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

public class ServerAddress {
    /**
     * The no-address form: an empty host and port 0, which hasHostAndPort rejects and isValid
     * accepts.
     */
    public static final Pair<String, Integer> EMPTY = new Pair("", 0);
    private String host;
    private int port;
    private String clientId;

    public ServerAddress(Pair<String, Integer> address, String clientId) {
        // The port is unboxed here, so a Pair whose second element is null throws a
        // NullPointerException.
        this(address.first, address.second.intValue(), clientId);
    }

    /**
     * Returns null only when a non-empty address fails to parse; the client id is not checked
     * here.
     */
    public static ServerAddress create(String address, String clientId) {
        Pair<String, Integer> addressPort;
        if (TextUtils.isEmpty(address)) {
            addressPort = EMPTY;
        } else {
            addressPort = parseAddress(address);
        }
        if (addressPort != null) {
            return new ServerAddress(addressPort, clientId);
        }
        return null;
    }

    private ServerAddress(String host, int port, String clientId) {
        this.host = host;
        this.port = port;
        this.clientId = clientId;
    }

    private static Pair<String, Integer> parseAddress(String address) {
        String host;
        int port;

        if (TextUtils.isEmpty(address)) {
            return EMPTY;
        }
        // 'host1:8080' gives host 'host1' and port 8080. 'a:b:1' and a bare host have the wrong
        // number of parts and fail, and a non-numeric port becomes 0 and fails.
        final String[] split = address.split(":");
        if (split.length == 2) {
            host = split[0];
            try {
                port = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                port = 0;
            }
        } else {
            port = 0;
            host = null;
        }
        // A negative port such as 'h:-1' passes this check, but the resulting object fails
        // hasHostAndPort and so is not valid.
        if (!TextUtils.isEmpty(host) && port != 0) {
            return new Pair<String, Integer>(host, port);
        } else {
            utils.Logger.fail("No valid address:port in " + address);
            return null;
        }
    }

    static ServerAddress fromIntent(Intent intent) {
        // Missing extras give a null host and port 0, which isValid treats as the empty form. The
        // result is therefore null only for a partial or negative host/port pair or an empty
        // client id.
        ServerAddress address = new ServerAddress(intent.getStringExtra("host"), intent.getIntExtra("port", 0), intent.getStringExtra("ClientId"));
        if (!address.isValid()) {
            address = null;
        }
        return address;
    }

    @Override
    public String toString() {
        return String.format("Host=%s, port=%d, clientId=%s", host, port, clientId);
    }

    public String getAddress() {
        String address;
        // Gives '' unless there is both a host and a positive port; for example, host 'host1' with
        // port 443 gives 'host1:443'.
        if (hasHostAndPort()) {
            address = host + ":" + port;
        } else {
            address = "";
        }

        return address;
    }

    private boolean isValid() {
        return (hasHostAndPort() || (TextUtils.isEmpty(host) && port == 0))
                && !TextUtils.isEmpty(clientId);
    }

    public String getClientId() {
        return clientId;
    }

    public boolean hasHostAndPort() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    static boolean isUsable(ServerAddress address) {
        return address != null && address.isValid();
    }

}
