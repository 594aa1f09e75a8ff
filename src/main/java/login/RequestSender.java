/*
 * Outbound side of a connection callback. It sends orders, account updates, credentials, form,
 * binary, signed and text messages, and it starts or stops both the heartbeat and the session.
 * Several senders take an Integer request id alongside the payload.
 */
package login;

import account.AccountUpdate;
import com.connection.auth2.LoginRequest;
import com.connection.connect.ConnectionCallback;
import com.connection.util.ConnectionFailure;

import java.util.Map;

public interface RequestSender extends ConnectionCallback {
    void sendOrderRequest(final String ticket);

    void sendRequest(AccountUpdate update);
    void sendCredentials(ConnectionFailure connectionFailure);
    void sendFormRequest(String url, final Map<String, String> map, String s, final Integer requestId);

    void sendBinaryMessage(String username, final byte[] data, Integer requestId, String type);

    void sendSignedMessage(final byte[] data, LoginRequest.Payload payload);

    void sendText(final String message);

    void sendAccountRequest(final String account);

    void startHeartbeat();
    void stopHeartbeat();

    void startSession();
    void endSession();
}
