package com.connection.auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.connection.connect.ConnectUser;
import com.connection.util.ConnectionFailure;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The authentication handler against a server played by the test: the password challenge
 * (1690-1693) and the XYZ session (770, 777) with a second factor (773).
 */
public class AuthenticationTest {

    private final List<byte[]> m_sent = new ArrayList<byte[]>();
    private final List<String> m_events = new ArrayList<String>();
    private final AuthenticationHandler m_handler = new AuthenticationHandler(new Host("alice", "secret"));

    private class Host implements AuthenticationHandler.AuthHost, UiHandler {
        private final ConnectUser m_user;

        Host(String user, String password) {
            m_user = new ConnectUser(user, password);
        }

        @Override public UiHandler getUiHandler() { return this; }
        @Override public void setPasswordExpiry(long ndays) { }
        @Override public void selectAuthMethod(AuthMethodCallback callback) { }
        @Override public void sendPlainStringChallenge(StringChallengeRequest request) { }
        @Override public void sendStringChallenge(StringChallengeRequest request, boolean isWWW) { }
        @Override public void selectToken(TokenSelection selection) { }
        @Override public void setAuthParams(BaseAuthenticationHandler.AuthParams params) { }
        @Override public void sendByteChallenge(ByteChallengeRequest request) {
            m_events.add("card " + new String(request.getChallenge()));
            request.onResponse("1234");
        }
        @Override public void sendExtendedChallenge(ExtendedChallengeRequest request) { }
        @Override public void showError(String msg) { m_events.add("error " + msg); }
        @Override public void sendData(byte[] packet) { m_sent.add(packet); }
        @Override public boolean isReconnectAllowed() { return true; }
        @Override public ConnectUser getConnectUser() { return m_user; }
        @Override public String getUserName() { return m_user.getOriginalUser(); }
        @Override public void finishAuth() { m_events.add("finish"); }
        @Override public void completeChallenge() { }
        @Override public SoftToken getSoftToken() { return null; }
        @Override public boolean hasFallback() { return false; }
        @Override public AuthMethodMap getFallbackMethods() { return null; }
        @Override public void setProgress(int percent) { }
        @Override public void onMessageProcessed() { }
        @Override public void onAuthFailed() { m_events.add("failed"); }
        @Override public void onLoginStarted() { m_events.add("started"); }
        @Override public void onLoginDone() { m_events.add("done"); }
        @Override public void showInfo(String message) { }
        @Override public void showAuthError(AuthSession.AuthError error) { m_events.add("error " + error); }
        @Override public void showFailure(ConnectionFailure failure) { m_events.add("failure " + failure.getDescription()); }
    }

    private void receive(byte[] message) throws Exception {
        byte[] packet = AuthenticationHandler.wrapPacket(message);
        m_handler.handleMessage(packet, packet.length);
    }

    private AuthMessage lastSent() {
        return new AuthMessageReceiver().fromByteArray(m_sent.get(m_sent.size() - 1));
    }

    private static byte[] packet(int classId, Object... fields) throws Exception {
        Object[] all = new Object[fields.length + 1];
        all[0] = classId;
        System.arraycopy(fields, 0, all, 1, fields.length);
        return SrpServer.packet(all);
    }

    @Test
    public void passwordChallengeAnswersWithTheDigest() throws Exception {
        m_handler.handleAuthStart("22", "0", null);
        ByteArrayInputStream request = new ByteArrayInputStream(m_sent.get(0));
        assertEquals(1690, AuthMessage.readInt(request));
        assertEquals("alice", AuthMessage.readString(request));

        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        receive(packet(1691, nonce, 7));
        ByteArrayInputStream answer = new ByteArrayInputStream(m_sent.get(1));
        assertEquals(1692, AuthMessage.readInt(answer));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] mixed = md5.digest("secret".getBytes());
        for (int i = 0; i < 16; i++) {
            mixed[i] ^= nonce[i];
        }
        assertArrayEquals(md5.digest(mixed), AuthMessage.readBytes(answer));
        assertEquals(7, AuthMessage.readInt(answer));

        receive(packet(1693, 1, "wrong password"));
        receive(packet(1693, 0, ""));
        assertEquals("[error wrong password, started, finish]", m_events.toString());
    }

    private void startXyz(String tokens) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tokens", tokens);
        m_handler.handleAuthStart("22", "1;0;session;9999999999;1;12345;", params);
        receive(SrpServer.config());
    }

    @Test
    public void xyzSessionWithSecondFactorAgreesOnTheKey() throws Exception {
        SrpServer server = new SrpServer("alice", "secret");
        startXyz("card:1:0");
        receive(server.challenge(((ResponseMessage) lastSent()).getValue()));
        receive(server.result(((ResponseMessage) lastSent()).getValue(), true).toByteArray());
        assertFalse(m_events.contains("finish"));

        receive(SrpServer.cardChallenge("A1B2"));
        assertEquals("1234", ((BingoAuthMessage) lastSent()).getToken());

        receive(SrpServer.cardResult("PASSED"));
        ResponseMessage done = new ResponseMessage(4);
        done.setResult("PASSED");
        receive(done.toByteArray());
        assertEquals("[started, card A1B2, done, finish]", m_events.toString());
        assertEquals(server.key, AuthenticationHandler.getSecretKey());
        assertEquals(server.key, AuthenticationHandler.getCurrentToken().getKey());
    }

    @Test
    public void xyzSessionWithWrongPasswordFails() throws Exception {
        SrpServer server = new SrpServer("alice", "other");
        startXyz("");
        receive(server.challenge(((ResponseMessage) lastSent()).getValue()));
        receive(server.result(((ResponseMessage) lastSent()).getValue(), false).toByteArray());
        assertEquals("[started, finish, failed]", m_events.toString());
    }
}
