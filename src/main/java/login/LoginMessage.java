/*
 * Builds outbound login-phase FIX messages of type "A": full login requests, resets, replies to
 * auth challenges, session checks and generic auth messages, plus a raw binary wrapper. Instances
 * come only from static factories that call the private constructors. Only buildLoginMessage uses
 * the fully loaded constructor, which marks the message as placeholder and active, and it may then
 * clear active again. Fields are appended in order with add, and the username kept on the instance
 * drives masking. RawLoginMessage sends a preformatted payload behind a hand-built FIX header with
 * a computed body length.
 */
package login;

import atws.shared.app.AppState;
import utils.Logger;
import utils.MessageBuilder;

import account2.Control;
import account2.Defaults;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthMessageReceiver;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.LoginRequest;
import com.connection.auth2.ResponseMessage;
import com.connection.auth2.SoftTokenAuthMessage;
import com.connection.connect.ConnectionMessage;
import com.connection.connect.OutboundMessage;
import com.connection.fix.FixUtils;
import com.connection.util.HexCodec;
import com.connection.util.StringUtils;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

import encoding.ValueEncoder;
import extras.ExtraInfo;
import extras.ExtraInfoFormatter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class LoginMessage extends FixMessageBuffer implements OutboundMessage {
    /**
     * Reported by isActive; it starts equal to the constructor flag and only buildLoginMessage
     * clears it.
     */
    private boolean active;
    /**
     * Fixed at construction; true only for messages made by buildLoginMessage.
     */
    private final boolean placeholder;
    /**
     * Lowercased login name that maskSensitive hands to the masker; it stays null for messages not
     * made by buildLoginMessage.
     */
    private String username;

    /**
     * Assembles the full login request: the stats string is built before the header, then fields
     * are added in a fixed order that ends with the request id. The serverType parameter is reused
     * as scratch for the qualified user, the encoded values, the extra info and the state name, so
     * its passed-in value is read only at the start.
     */
    public static LoginMessage buildLoginMessage(ResponseSink paramMessageSink, long paramTimestamp, boolean forceSession, String paramClientPassword, boolean isGatewayMode, String serverType, LoginRequest request, boolean sessionCheck, boolean useWebSocket, ValueEncoder paramValueEncoder, boolean read_only_access, Integer paramClientId, ExtraInfo paramExtraInfo, boolean isLoggingActive) {
        LoginMessage message = new LoginMessage(true);
        // A forced-session or read-only login goes out with isActive false, although the message
        // stays a placeholder.
        if (forceSession || read_only_access) {
            message.active = false;
        }
        String serverId = serverType;
        String defaultServerId = "iserver";
        // A missing or empty server type falls back to the default id when the user is qualified.
        if (!Logger.isNotEmpty((CharSequence)serverType)) {
            serverId = defaultServerId;
        }
        // notNull guards a missing sink username before lowercasing; this lowercased value is also
        // the one masked later.
        message.username = Logger.notNull(paramMessageSink.getUsername()).toLowerCase();
        String stats = buildStatsInfo();
        message.initHeader();
        serverType = ResponseSink.qualifyUser(message.username, serverId);
        message.add(FixTags.qualifiedUser.value(serverType));
        message.add(FixTags.appStateId.value(AppState.getInstance().getId()));
        // When the read/write switch is allowed, the username, version and account fields are left
        // out, and the device details go into the extra-info field instead when that field is
        // sent.
        if (!Control.allowRwSwitch) {
            message.add(FixTags.username.value(message.username));
            message.add(FixTags.version.value(6));
        }
        if (request.hasAuthToken()) {
            message.add(FixTags.authToken.value(request.getAuthToken()));
        }
        if (request.hasAltToken()) {
            message.add(FixTags.authTokenAlt.value(request.getAltToken()));
        }
        message.add(FixTags.clientName.value("Example Client"));
        message.add(FixTags.stats.value(stats));
        if (!Control.allowRwSwitch) {
            message.add(FixTags.account.value(paramClientPassword));
            message.add(FixTags.emptyField.value(""));
        }

        // A forced session sends login type 1 and a normal login 0; createResetMessage uses 2.
        message.add(FixTags.loginType.value(forceSession ? 1 : 0));
        message.add(FixTags.timestamp.value(paramTimestamp));
        message.add(FixTags.sendFlag.value(isGatewayMode));
        // Either a web socket or a session check turns on the session flag; it is never sent as
        // false.
        if (useWebSocket || sessionCheck) {
            message.add(FixTags.sessionFlag.value(true));
        }
        if (Control.isDevelopmentBuild()) {
            message.add(FixTags.devBuildFlag.value(true));
        }
        if (paramValueEncoder != null) {
            // Encoded values are sent with a leading "$".
            serverType = "$" + ValueEncoder.encode(paramValueEncoder);
            message.add(FixTags.valueList.value(serverType));
        }
        if (read_only_access) {
            message.add(FixTags.readOnlyMode.value(2));
        }

        // The competing state id is sent only for a writable, non-simulated session that has a
        // client id.
        if (!paramMessageSink.isReadOnly() && !paramMessageSink.isSimulated() && paramClientId != null) {
            message.add(FixTags.competingState.value(paramClientId));
        }

        if (Control.getInstance().isPaperTrading()) {
            message.add(FixTags.paperTrading.value(true));
        }
        if (!paramMessageSink.isReadOnly() && paramExtraInfo != null) {
            // Under the read/write switch, the short stats (system info and device id) follow the
            // formatted extra info after a semicolon.
            serverType = ExtraInfoFormatter.format(paramExtraInfo) + (Control.allowRwSwitch ? ";" + buildShortStatsInfo() : "");
            message.add(FixTags.extraInfo.value(serverType));
        }
        // The session type defaults to 2 and becomes 4 for an extended session.
        long l = 2;
        if (paramMessageSink.isExtendedSession()) {
            l = 4;
        }
        message.add(FixTags.sessionType.value(l));
        // The state name is sent lowercased, and only when ResponseSink reports that the sink has
        // one.
        if (ResponseSink.hasStateName(paramMessageSink)) {
            serverType = paramMessageSink.getStateName().toLowerCase();
            message.add(FixTags.stateName.value(serverType));
        }
        if (isLoggingActive) {
            if (Logger.isNotEmpty((CharSequence)"")) {
                message.add(FixTags.placeholder.value(""));
            }
        }
        if (paramMessageSink.getClientIp() != null) {
            message.add(FixTags.clientIp.value(paramMessageSink.getClientIp()));
        }
        message.add(FixTags.requestId.value(request.getRequestId()));
        return message;
    }

    /**
     * Minimal reset request. It is neither placeholder nor active, and it carries login type 2 and
     * version 1.
     */
    public static LoginMessage createResetMessage() {
        LoginMessage message = new LoginMessage();
        message.initHeader();
        message.add(FixTags.loginType.value(2));
        message.add(FixTags.version.value(1));
        return message;
    }

    /**
     * The second argument becomes the key before '=' and the third the value, which is passed on
     * with a truncation limit of 0.
     */
    private static void appendField(StringBuffer target, String clientName, String prefix) {
        appendFieldTruncated(target, clientName, prefix, 0);
    }

    /**
     * Writes key=value; only when the value is non-empty, so absent values leave nothing in the
     * stats string.
     */
    private static void appendFieldTruncated(StringBuffer buffer, String logPrefix, String any, int truncate) {
        if (!Logger.isEmpty((CharSequence)any)) {
            buffer.append(logPrefix).append('=').append(truncate(any, truncate)).append(';');
        }
    }

    /**
     * The model gets a truncation limit of 16 minus the OS version length. For example, a
     * 10-character OS version leaves a limit of 6. The pair is written with a trailing ';' only
     * when non-empty.
     */
    private static void appendSystemInfo(StringBuffer target, AppState state) {
        String model = Logger.notNull(state.getModel());
        String osVersion = Logger.notNull(state.getOsVersion());
        String result  = (osVersion + truncate(model, 16 - osVersion.length()));
        if (result.length() > 0) {
            target.append("").append(result).append(';');
        }
    }

    /**
     * Semicolon-separated client stats for the stats field. System info and device id are included
     * only when the read/write switch is off; otherwise buildShortStatsInfo carries them in extra
     * info.
     */
    private static String buildStatsInfo() {
        AppState state = AppState.getInstance();
        StringBuffer buffer = new StringBuffer();
        if (!Control.allowRwSwitch) {
            appendSystemInfo(buffer, state);
            appendField(buffer, "", state.getDeviceId());
        }

        appendField(buffer, "", state.getAppVersion());
        appendField(buffer, "", state.getBuildNumber());
        appendField(buffer, "", state.getLocale());
        String result = buffer.toString();
        if (Logger.isDebugEnabled()) {
            Logger.debug("StatsInfo: " + result);
        }
        return result;
    }

    /**
     * Holds exactly the parts that buildStatsInfo drops under the read/write switch.
     */
    private static String buildShortStatsInfo() {
        AppState state = AppState.getInstance();
        StringBuffer buffer = new StringBuffer();
        appendSystemInfo(buffer, state);
        appendField(buffer, "", state.getDeviceId());
        return buffer.toString();
    }

    /**
     * Reply to an authentication challenge. The request's auth data is sent hex-encoded. For token
     * auth the data is also parsed, and the token is added only when the parsed response or
     * soft-token message asks for one. No header is initialized here, unlike the login and reset
     * messages.
     */
    public static LoginMessage createFromAuthResponse(long timestamp, LoginRequest request) {
        byte[] data = request.getAuthData();
        LoginMessage message = new LoginMessage();
        message.add(FixTags.timestamp.value(timestamp));
        String encoded = HexCodec.encode(data);
        message.add(FixTags.authData.value(encoded));
        if (request.isTokenAuth()) {
            // The auth handler strips the header, then prependHeader puts four zero bytes back in
            // front before parsing.
            AuthMessage authMessage = new AuthMessageReceiver().fromByteArray(prependHeader(AuthenticationHandler.stripHeader(data, data.length)));
            if (authMessage instanceof ResponseMessage && ((ResponseMessage)authMessage).isTokenRequired() ||
                    authMessage instanceof SoftTokenAuthMessage && ((SoftTokenAuthMessage)authMessage).isTokenRequired()) {
                message.add(FixTags.authToken.value(request.getToken()));
            }
        }
        return message;
    }

    public static LoginMessage createSessionCheck(LoginRequest request) {
        LoginMessage message = new LoginMessage();
        // The options field carries an encoded value list with the single entry Defaults.ZERO.
        message.add(FixTags.options.value(ValueEncoder.encode(ValueEncoder.fromList(Arrays.asList(Defaults.ZERO)))));
        message.add(FixTags.authToken.value(request.getToken()));
        return message;
    }

    /**
     * Lets already serialized bytes travel the same outbound path without FIX field building.
     */
    public static ConnectionMessage wrapRawMessage(byte[] data) {
        return new RawLoginMessage(data);
    }

    private LoginMessage() {
        this(false);
    }

    /**
     * Both flags start from the same argument; only buildLoginMessage passes true.
     */
    private LoginMessage(boolean fullyLoaded) {
        super("A");
        placeholder = fullyLoaded;
        active = fullyLoaded;
    }

    /**
     * Drops the first four bytes, so 10 bytes become 6. Input shorter than four bytes makes the
     * array size negative, which throws.
     */
    static byte[] stripHeader(byte[] header) {
        byte[] stripped = new byte[header.length - 4];
        System.arraycopy(header, 4, stripped, 0, stripped.length);
        return stripped;
    }

    /**
     * Reserves one four-byte block, the inverse of stripHeader: 6 bytes become 10, with the data
     * starting at index 4.
     */
    public static byte[] prependHeader(byte[] original) {
        return padWithZeros(original, 1);
    }

    // Reserves offsetBlocks four-byte blocks of zeros in front of the data.
    public static byte[] padWithZeros(byte[] original, int offsetBlocks) {
        // For example, 3 bytes with two blocks give an 11-byte array with the data starting at
        // index 8.
        byte[] result = new byte[original.length + offsetBlocks * 4];
        System.arraycopy(original, 0, result, offsetBlocks * 4, original.length);
        return result;
    }

    /**
     * Generic auth message: the token field is added only when non-empty and the auth type only
     * when given. The data is hex-encoded as in createFromAuthResponse.
     */
    public static LoginMessage buildAuthMessage(long timestamp, String session, byte[] encodedData, String secret2, Integer authType) {
        LoginMessage message = new LoginMessage();
        message.add(FixTags.timestamp.value(timestamp));
        message.add(FixTags.appName.value(session));
        if (Logger.isNotEmpty((CharSequence)secret2)) {
            message.add(FixTags.token.value(secret2));
        }
        String encoded = HexCodec.encode(encodedData);
        message.add(FixTags.authData.value(encoded));
        if (authType != null) {
            message.add(FixTags.authType.value(authType));
        }
        return message;
    }

    @Override
    public String maskSensitive(String paramString) {
      String result = MessageBuilder.maskValue(paramString, username);
      return result;
    }

    @Override
    public boolean isActive() {
      return active;
    }

    @Override
    public boolean isPlaceholder() {
      return placeholder;
    }

    @Override
    public String toString() {
        // The username read from the fields is masked, then sanitized, before it appears in the
        // string.
        String name = FixTags.username.find(this);
        Integer state = FixTags.loginType.get(this);
        return "LoginMessage[username=" + Logger.sanitize(MessageBuilder.mask(name)) + ", competingState=" + state + "]";
    }

    /**
     * Wraps preformatted bytes. It reports not active, not a placeholder, not encrypted and never
     * a heartbeat, with no request id and an unlimited timeout; setSent is ignored.
     */
    public static class RawLoginMessage implements OutboundMessage, ConnectionMessage, ConnectionMessage.BinaryMessage {
        private final byte[] payload;

        private RawLoginMessage(byte[] payload) {
            this.payload = payload;
        }

        @Override
        public byte[] getBytes() {
            // Initial capacity only; the stream grows for larger payloads.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(8000);
            StringBuffer header = new StringBuffer();
            String prefix = "1";
            // The header is 8=1, then 9=0000, then an empty 35= field, each ended by SOH.
            header.append(8).append('=').append(prefix).append(FixUtils.SOH);
            String zeros = "0000"; // placeholder for the body length, replaced below
            header.append(9).append('=').append(zeros).append(FixUtils.SOH);
            // The body length counts from tag 35 through the end of the payload.
            int lengthBeforeTag35 = header.length();
            String value = "";
            header.append(35).append('=').append(value).append(FixUtils.SOH);
            int totalLength = header.length() - lengthBeforeTag35 + payload.length;
            // Characters 6 to 9 hold the 0000 slot, because 8=1 with SOH and then 9= take six
            // characters. For example, a 20-byte payload gives 4 + 20 = 24, written as 0024. A
            // longer prefix would shift these indices.
            header.replace(6, 10, StringUtils.padNumber(totalLength, 4));

            // A write failure is only printed, and the bytes written so far are still returned.
            try {
                // String.getBytes() here and new String in asText both use the platform default
                // charset.
                stream.write(header.toString().getBytes());
                stream.write(payload);
            }  catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream.toByteArray();
        }

        @Override
        public String asText() {
            return new String(payload);
        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public String maskSensitive(String security) {
            return security;
        }

        @Override
        public void setSent(boolean reserved) {
        }

        @Override
        public boolean isHeartbeat() {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isPlaceholder() {
            return false;
        }

        @Override
        public long getTimeout() {
            return Long.MAX_VALUE;
        }

        @Override
        public String getRequestId() {
            return null;
        }
    }
}
