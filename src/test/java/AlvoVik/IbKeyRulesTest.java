package AlvoVik;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class IbKeyRulesTest {

    /** RFC 6287 vectors: a question alone, and counter, question and PIN hash with HMAC-SHA256. */
    @Test
    public void ocraCodeMatchesTheStandard() {
        String key20 = "3132333435363738393031323334353637383930";
        assertEquals("237653", OcraUtils.generateOcra("OCRA-1:HOTP-SHA1-6:QN08", key20, null, "0", null, null, null));
        assertEquals("243178", OcraUtils.generateOcra("OCRA-1:HOTP-SHA1-6:QN08", key20, null, "A98AC7", null, null, null));
        String key32 = key20 + "313233343536373839303132";
        String pin = "7110eda4d09e062aa5e4a390b0a572ac0d2c0220";
        assertEquals("65347737", OcraUtils.generateOcra("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", key32, "0", "BC614E", pin, null, null));
        assertEquals("86775851", OcraUtils.generateOcra("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", key32, "1", "BC614E", pin, null, null));
    }

    /** RFC 5054 vectors for x and u, and the client's key equals the server's H((A v^u)^b). */
    @Test
    public void srpValuesMatchTheStandardAndTheServer() throws Exception {
        BigInteger n = new BigInteger(Session.DEFAULT_N, 16);
        BigInteger g = BigInteger.valueOf(2);
        String salt = "BEB25379D1A8581EB5A727673A2441EE";
        BigInteger x = new BigInteger(1, HashUtils.computeX(HashUtils.toUnsignedBytes(new BigInteger(salt, 16).toByteArray()), "alice", "password123"));
        assertEquals("94b7555aabe9127cc58ccf4993db6cf84d16c124", x.toString(16));

        BigInteger a = new BigInteger("60975527035CF2AD1989806F0407210BC81EDC04E2762A56AFD529DDDA2D4393", 16);
        BigInteger b = new BigInteger("E487CB59D31AC550471E81F00F6928E01DDA08E974A004F49E61F5D105284D20", 16);
        BigInteger v = g.modPow(x, n);
        byte[] paddedG = new byte[128];
        paddedG[127] = 2;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(HashUtils.toUnsignedBytes(n.toByteArray()));
        BigInteger k = new BigInteger(1, sha1.digest(paddedG));
        String publicA = SrpCalculator.modPowHex(a, "2", Session.DEFAULT_N);
        String publicB = k.multiply(v).add(g.modPow(b, n)).mod(n).toString(16);
        BigInteger u = HashUtils.computeMultiplier(publicA, publicB, sha1);
        assertEquals("ce38b9593487da98554ed47d70a7ae5f462ef019", u.toString(16));

        BigInteger serverS = new BigInteger(publicA, 16).multiply(v.modPow(u, n)).modPow(b, n);
        BigInteger serverKey = new BigInteger(1, sha1.digest(HashUtils.toUnsignedBytes(serverS.toByteArray())));
        assertEquals(serverKey, HashUtils.hashSrpInputs("alice", "password123", a.toString(16), publicA, salt,
                Session.DEFAULT_N, "2", publicB, "SHA-1"));
    }
}
