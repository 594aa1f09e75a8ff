package AlvoVik;

import java.math.BigInteger;
import java.util.UUID;

/**
 * One SRP-6a login with the IB Key server. It starts with the default group (the 1024-bit group of
 * RFC 5054, g = 2), SHA-1 and protocol SRP6a; the flows take the server's values when they differ.
 * Some values are read under more than one name by the flows.
 */
final class Session {
    static final String DEFAULT_N = "EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF7496EA81D3"
            + "383B4813D692C6E0E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF1885C529F566"
            + "660E57EC68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3";

    private final String id = UUID.randomUUID().toString();
    private String username;
    private String password;
    private BigInteger privateA;
    private String publicA;
    private String hashAlgorithm = "SHA-1";
    private String modulus = DEFAULT_N;
    private String generator = "2";
    private String protocol = "SRP6a";
    private BigInteger serverB;
    private String salt;
    private BigInteger sessionKey;
    private BigInteger m1;
    private BigInteger m2;

    Session(IBKeyLogger config) {
        config.log("IBKey Session", 1, "new session " + id);
    }

    String getId() { return id; }

    String getUsername() { return username; }

    void setUsername(String username) { this.username = username; }

    String getPassword() { return password; }

    void setPassword(String password) { this.password = password; }

    BigInteger getPrivateA() { return privateA; }

    void setPrivateA(BigInteger privateA) { this.privateA = privateA; }

    String getPublicA() { return publicA; }

    String getClientA() { return publicA; }

    void setPublicA(String publicA) { this.publicA = publicA; }

    String getHashAlgorithm() { return hashAlgorithm; }

    String getHashAlgo() { return hashAlgorithm; }

    void setHashAlgorithm(String hashAlgorithm) { this.hashAlgorithm = hashAlgorithm; }

    void setHashAlgo(String hashAlgorithm) { this.hashAlgorithm = hashAlgorithm; }

    String getModulus() { return modulus; }

    String getPrime() { return modulus; }

    void setModulus(String modulus) { this.modulus = modulus; }

    void setPrime(String modulus) { this.modulus = modulus; }

    String getGenerator() { return generator; }

    void setGenerator(String generator) { this.generator = generator; }

    String getProtocol() { return protocol; }

    void setProtocol(String protocol) { this.protocol = protocol; }

    BigInteger getServerB() { return serverB; }

    void setServerB(BigInteger serverB) { this.serverB = serverB; }

    String getSalt() { return salt; }

    void setSalt(String salt) { this.salt = salt; }

    BigInteger getSessionKey() { return sessionKey; }

    void setSessionKey(BigInteger sessionKey) { this.sessionKey = sessionKey; }

    BigInteger getM1() { return m1; }

    BigInteger getClientM1() { return m1; }

    void setM1(BigInteger m1) { this.m1 = m1; }

    void setClientM1(BigInteger m1) { this.m1 = m1; }

    BigInteger getM2() { return m2; }

    BigInteger getClientM2() { return m2; }

    BigInteger getM2Client() { return m2; }

    String getClientM2String() { return m2 == null ? "null" : m2.toString(16); }

    void setM2(BigInteger m2) { this.m2 = m2; }

    void setClientM2(BigInteger m2) { this.m2 = m2; }

    void setM2Client(BigInteger m2) { this.m2 = m2; }
}
