/*
 * Stand-in for the server half of the app's secure channel (the trading and push servers cannot be had): answers the
 * client's key exchange (532) with 533, signed by the key in stubs/data/gateway with its certificate chain, then opens
 * the client's AES/HMAC texts and protects its own. One instance serves one connection. Used by the push stand-in
 * (stub.push.PushServer); see README.
 */
package stub.gateway;

import com.connection.auth2.AuthSession;
import com.connection.auth2.ByteEncoder;
import com.connection.auth2.ByteUtils;
import com.connection.util.HexCodec;
import com.connection.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureGateway {

    private final String m_dir;
    private final BigInteger m_private = new BigInteger(256, new SecureRandom());
    private byte[] m_keys;
    private byte[] m_toClientIv;
    private byte[] m_fromClientIv;

    /**
     * @param dir the folder of server.crt, inter.crt, root.crt and server-key.pem
     */
    public SecureGateway(String dir) {
        m_dir = dir.endsWith("/") ? dir : dir + "/";
    }

    /**
     * Reads one "#%#%" frame: the marker, the length of what follows, then the body.
     */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        int length = (header[4] & 0xFF) << 24 | (header[5] & 0xFF) << 16 | (header[6] & 0xFF) << 8 | header[7] & 0xFF;
        byte[] frame = Arrays.copyOf(header, 8 + length);
        in.readFully(frame, 8, length);
        return frame;
    }

    public static byte[] frame(byte[] body) {
        byte[] out = new byte[body.length + 8];
        System.arraycopy("#%#%".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 4);
        System.arraycopy(ByteUtils.toBytes(body.length), 0, out, 4, 4);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    /**
     * @param dhParams the client's 532 frame
     * @return the 533 frame; from now on the keys of the channel are set
     */
    public byte[] answer(byte[] dhParams) throws IOException, GeneralSecurityException {
        String[] fields = new String(dhParams, 8, dhParams.length - 8, StandardCharsets.US_ASCII).split(";");
        byte[] clientRandom = HexCodec.decode(fields[4]);
        BigInteger clientPublic = new BigInteger(fields[5], 16);
        byte[] serverRandom = new byte[32];
        new SecureRandom().nextBytes(serverRandom);
        byte[] serverPublic = ByteEncoder.toBytes(AuthSession.G.modPow(m_private, AuthSession.N));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem("server-key.pem"))));
        sig.update(clientRandom);
        sig.update(serverRandom);
        sig.update(serverPublic);
        byte[] preMaster = ByteEncoder.toBytes(clientPublic.modPow(m_private, AuthSession.N));
        byte[] master = prf(preMaster, "master secret", clientRandom, serverRandom, 48);
        m_keys = prf(master, "key expansion", clientRandom, serverRandom, 104);
        m_fromClientIv = Arrays.copyOfRange(m_keys, 32, 48);
        m_toClientIv = Arrays.copyOfRange(m_keys, 48, 64);
        StringBuilder body = new StringBuilder("8;533;").append(StringUtils.encode(serverRandom)).append(';')
                .append(StringUtils.encode(serverPublic)).append(';').append(StringUtils.encode(sig.sign())).append(";3;");
        for (String cert : new String[] {"server.crt", "inter.crt", "root.crt"}) {
            body.append(StringUtils.encode(pem(cert))).append(';');
        }
        return frame(body.toString().getBytes(StandardCharsets.US_ASCII));
    }

    public String encrypt(String text) throws GeneralSecurityException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int pad = 16 - plain.length % 16;
        byte[] padded = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(padded, plain.length, padded.length, (byte) pad);
        byte[] ct = aes(Cipher.ENCRYPT_MODE, 16, m_toClientIv, padded);
        byte[] out = Arrays.copyOf(ct, ct.length + 20);
        System.arraycopy(mac(84, m_toClientIv, ct), 0, out, ct.length, 20);
        m_toClientIv = Arrays.copyOfRange(ct, ct.length - 16, ct.length);
        return StringUtils.encode(out);
    }

    /**
     * @return the text, or null when its MAC does not match
     */
    public String decrypt(String text) throws GeneralSecurityException {
        byte[] data = StringUtils.decode(text);
        byte[] ct = Arrays.copyOf(data, data.length - 20);
        if (!Arrays.equals(mac(64, m_fromClientIv, ct), Arrays.copyOfRange(data, ct.length, data.length))) {
            return null;
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, 0, m_fromClientIv, ct);
        m_fromClientIv = Arrays.copyOfRange(ct, ct.length - 16, ct.length);
        return new String(plain, 0, plain.length - plain[plain.length - 1], StandardCharsets.UTF_8);
    }

    private byte[] aes(int mode, int keyOffset, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(mode, new SecretKeySpec(m_keys, keyOffset, 16, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    private byte[] mac(int keyOffset, byte[] iv, byte[] ct) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(m_keys, keyOffset, 20, "HmacSHA1"));
        mac.update(iv);
        return mac.doFinal(ct);
    }

    /**
     * The TLS 1.0 PRF: P_MD5 over the first half of the secret XOR P_SHA1 over the second.
     */
    private static byte[] prf(byte[] secret, String label, byte[] seed1, byte[] seed2, int length) throws GeneralSecurityException {
        ByteArrayOutputStream seed = new ByteArrayOutputStream();
        seed.write(label.getBytes(StandardCharsets.US_ASCII), 0, label.length());
        seed.write(seed1, 0, seed1.length);
        seed.write(seed2, 0, seed2.length);
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", Arrays.copyOfRange(secret, 0, half), seed.toByteArray(), length);
        byte[] sha = pHash("HmacSHA1", Arrays.copyOfRange(secret, secret.length - half, secret.length), seed.toByteArray(), length);
        for (int i = 0; i < length; i++) {
            md5[i] ^= sha[i];
        }
        return md5;
    }

    private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secret, algorithm));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] a = mac.doFinal(seed);
        while (out.size() < length) {
            mac.update(a);
            byte[] block = mac.doFinal(seed);
            out.write(block, 0, block.length);
            a = mac.doFinal(a);
        }
        return Arrays.copyOf(out.toByteArray(), length);
    }

    private byte[] pem(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(m_dir + name)), StandardCharsets.US_ASCII);
        return StringUtils.decode(text.replaceAll("-----[A-Z ]+-----|\\s", ""));
    }
}
