package com.connection.auth2;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The server's side of the XYZ session for one user, for the tests: answers A with "salt:B",
 * checks M1 and returns M2; writes the server's packets.
 */
public class SrpServer {
    final BigInteger salt = new BigInteger(64, new SecureRandom());
    final BigInteger b = new BigInteger(256, new SecureRandom());
    final BigInteger v;
    BigInteger a;
    BigInteger bigB;
    BigInteger key;

    public SrpServer(String user, String password) {
        v = AuthSession.G.modPow(AuthSession.passwordHash(salt, user, password), AuthSession.N);
    }

    public byte[] challenge(String clientValue) {
        a = new BigInteger(clientValue, 16);
        bigB = AuthSession.multiplier().multiply(v).add(AuthSession.G.modPow(b, AuthSession.N)).mod(AuthSession.N);
        ResponseMessage m = new ResponseMessage(2);
        m.setValue(salt.toString(16) + ":" + bigB.toString(16));
        return m.toByteArray();
    }

    /**
     * @return the result message; passed tells whether M1 matched
     */
    public ResponseMessage result(String proof, boolean tokenRequired) {
        BigInteger u = AuthSession.hash(a, bigB);
        key = AuthSession.hash(a.multiply(v.modPow(u, AuthSession.N)).modPow(b, AuthSession.N));
        BigInteger m1 = AuthSession.hash(a, bigB, key);
        ResponseMessage m = new ResponseMessage(4);
        boolean passed = m1.equals(new BigInteger(proof, 16));
        m.setResult(passed ? "PASSED" : "FAILED");
        m.setValue(passed ? AuthSession.hash(a, m1, key).toString(16) : "");
        m.setTokenRequired(tokenRequired);
        return m;
    }

    /**
     * A message of ints, strings (null too) and byte arrays in the wire format of auth messages.
     */
    public static byte[] packet(Object... fields) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof byte[]) {
                AuthMessage.writeBytes(out, (byte[]) field);
            } else if (field instanceof Integer) {
                AuthMessage.writeInt(out, (Integer) field);
            } else if (field instanceof Long) {
                AuthMessage.writeLong(out, (Long) field);
            } else {
                AuthMessage.writeString(out, (String) field);
            }
        }
        return out.toByteArray();
    }

    /**
     * 770: the session settings that start the XYZ session.
     */
    public static byte[] config() throws Exception {
        return packet(1, 770, 1, 2, null, 600, 3, 5, 0L);
    }

    /**
     * 773/2: a code card challenge.
     */
    public static byte[] cardChallenge(String grid) throws Exception {
        return packet(1, 773, 1, 2, null, grid.getBytes(), "", "");
    }

    public static byte[] cardResult(String result) throws Exception {
        return packet(1, 773, 1, 4, null, new byte[0], "", result);
    }
}
