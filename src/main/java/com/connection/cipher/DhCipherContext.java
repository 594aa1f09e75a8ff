package com.connection.cipher;

import com.connection.auth2.ByteEncoder;
import com.connection.cert.CertificateStatus;
import com.connection.secure.SecureMessage;
import com.connection.util.HexCodec;
import utils.Logger;
import com.connection.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The implementation for DH cipher context
 * this class contains algorithms to generate key exchange messages
 * and methods to initialize cipher keys.
 */
class DhCipherContext implements CipherContext {
	private static final BigInteger PRIME = new BigInteger(
			"167609434410335061345139523764350090260135525329813904557420930309800865859473551531551523800013916573891864789934747039010546328480848979516637673776605610374669426214776197828492691384519453218253702788022233205683635831626913357154941914129985489522629902540768368409482248290641036967659389658897350067939");
	private static final BigInteger GENERATOR = new BigInteger("2");
	private final BigInteger clientRandom;
	private byte[] serverRandom;
	private final BigInteger privateKey;
	private final BigInteger publicKey;
	private byte[] serverPublicKey;
	private byte[] signature;
	private byte[] preMasterSecret;
	private byte[] masterSecret;
	private byte[] keyBlock;
	private CipherResult state;
	private boolean testMode;
	private X509Certificate serverCertificate;

	@Override
	public X509Certificate getServerCertificate() {
		return serverCertificate;
	}

	/**
	 * is context established, that means initialized
	 *
	 * @return true, if context initialized, false otherwise
	 */
	public boolean isEstablished() {
		return keyBlock != null && state.isSuccess();
	}

	/**
	 * get client random value as parameter for key exchange messages
	 *
	 * @return client random value
	 */
	@Override
	public BigInteger getClientRandom() {
		return clientRandom;
	}

	/**
	 * get client public key value as parameter for key exchange messages
	 *
	 * @return client public key value
	 */
	@Override
	public BigInteger getPublicKey2() {
		return publicKey;
	}

	/**
	 * get key block value to use in cipher
	 *
	 * @return key block value
	 */
	byte[] getKeyBlock() {
		return keyBlock;
	}

	/**
	 * selects whether the server certificates must be test or production ones.
	 *
	 * @param testMode
	 *            true for test certificates, false for production certificates
	 */
	@Override
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public DhCipherContext() {
		clientRandom = generateClientRandom();
		privateKey = new BigInteger(256, ByteEncoder.RANDOM);
		publicKey = GENERATOR.modPow(privateKey,PRIME);
	}

	/**
	 * create client random bytes: [epochTime(4)+random(28)]
	 *
	 * @return client random value
	 */
	private static BigInteger generateClientRandom() {
		byte[] randomBytes = new byte[32];
		// get current epoch secs
		int gtime = (int) (System.currentTimeMillis() / 1000);
		// convert int to bytes
		for (int i = 0, shift = 24; i < 4; ++i, shift -= 8) {
			randomBytes[i] = (byte) ((gtime >> shift) & 0xFF);
		}
		// generate 28bytes random number
		byte[] random = ByteEncoder.toUnsignedBytes(
				new BigInteger(8 * 28, ByteEncoder.RANDOM).toByteArray());
		byte[] fixedRandom = StringUtils.fitToLength(random, 28);
		System.arraycopy(fixedRandom, 0, randomBytes, 4, 28);

		return new BigInteger(randomBytes);
	}

	/**
	 * Initializes inbound and outbound ciphering from the server's Key Exchange
	 * structure: verifies the server certificates and creates the keys
	 * used to encrypt and decrypt messages.
	 *
	 * @param msg
	 *            message containing Key Exchange structure
	 * @return result of initialization
	 *
	 */
	@Override
	public CipherResult initialize(String msg) {
		state = CipherResult.UNINITIALIZED;
		try {
			state = parseHandshake(msg);
		} finally {
			if (state.isSuccess()) {
				Logger.info("CipherContext initialization successed.");
			} else {
				Logger.info("CipherContext initialization failed.");
			}
		}
		return state;
	}

	/**
	 * Parse message Key Exchange structure, create cipher keys and verify server certificate. <br/>
	 * Key Exchange structure consist of:
	 *   <p/>
	 * - serverRandom <br/>
	 * - serverPublicKey <br/>
	 * - signature <br/>
	 * - number of certificates <br/>
	 * - certificate chain
	 * <br/>
	 *   <p/>
	 * Data in the structure comes in string format, separated by separator.
	 * For more information about Key Exchange structure see {@link SecureMessage} class.
	 *
	 * @param msg
	 *            message string with Key Exchange structure
	 * @return result of certificate chain verification
	 */
	private CipherResult parseHandshake(String msg) {
		String token;
		int certNum;
		byte[] certbuf;
		CipherResult chainVerRes;

		try {
			StringTokenizer st = new StringTokenizer(msg, SecureMessage.SEPARATOR);

			// retrieve serverRandom
			serverRandom = StringUtils.decode(st.nextToken());

			// retrieve and convert server public key
			serverPublicKey = StringUtils.decode(st.nextToken());

			// retrieve signature
			signature = StringUtils.decode(st.nextToken());

			// retrieve and interpret number of certificates
			token = st.nextToken();
			certNum = Integer.parseInt(token);

			// retrieve cert_num certificates
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			List<X509Certificate> certList = new ArrayList<X509Certificate>(certNum);
			for (int i = 0; i < certNum; ++i) {
				token = st.nextToken();
				certbuf = StringUtils.decode(token);

				// generate from cert string
				certList.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certbuf)));
			}

			// verify certificate chain (Server/intermediate/root)
			chainVerRes = verifyCertChain(certList);
			if (!chainVerRes.isSuccess()) {
				return chainVerRes;
			}
			serverCertificate = certList.get(0);

		} catch (Exception e) {
			Logger.severe("CipherContext error while initialization from msg: " + e.getMessage());
			return CipherResult.FAILURE;
		}

		// generate Premastersecret
		if (!generatePreMasterSecret()) {
			Logger.error("CipherContext error while initialization from msg: generatePreMasterSecret");
			return CipherResult.FAILURE;
		}

		// generate Mastersecret
		masterSecret = new byte[48];
		if (!deriveMasterSecret(masterSecret)) {
			Logger.error("CipherContext error while initialization from msg: generateMasterSecret");
			return CipherResult.FAILURE;
		}

		// Keyblock
		keyBlock = new byte[104];
		if (!deriveKeyBlock(keyBlock)) {
			Logger.error("CipherContext error while initialization from msg: generateKeyBlock");
			return CipherResult.FAILURE;
		}
		return CipherResult.SUCCESS;
	}

	/**
	 * generate PreMasterSecret using serverPublicKey and privateKey
	 *
	 * @return true if generation successful
	 */
	private boolean generatePreMasterSecret() {
		preMasterSecret = ByteEncoder.toUnsignedBytes(new BigInteger(HexCodec.toHex(serverPublicKey), 16).modPow(privateKey, PRIME).toByteArray());

		return true;
	}

	/**
	 * verify cert chain server/intermediate/root
	 *
	 * @param certArray
	 *            the X509 certificates
	 * @return certificate chain verification result
	 */
	private CipherResult verifyCertChain(List<X509Certificate> certArray) {
		int length = certArray.size();

		if (length == 0) {
			return CipherResult.FAILURE;
		}

		for (int i = 0; i < length; i++) {
			X509Certificate cert = certArray.get(i);
			Logger.info("cert #" + i +
					" subject:" + cert.getSubjectX500Principal().getName() +
					"\tissuer:" + cert.getIssuerX500Principal().getName() +
					"\tnotBefore:" + formatTimestamp(cert.getNotBefore()) +
					"\tnotAfter:" + formatTimestamp(cert.getNotAfter())
					);
		}

		// step A: verify signature
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(certArray.get(0).getPublicKey());
			sig.update(StringUtils.fitToLength(ByteEncoder.toUnsignedBytes(clientRandom.toByteArray()), 32));
			sig.update(serverRandom);
			sig.update(serverPublicKey);
			if (!sig.verify(signature)) {
				throw new SignatureException("does not match the key exchange");
			}
		} catch (Exception e) {
			Logger.error("signature verification failed: " + e.getMessage());
			return CipherResult.FAILURE;
		}

		if (length < 3) {
			Logger.error("Error: too short cert chain");
			return CipherResult.FAILURE;
		}

		// verify first cert time validation
		CertificateStatus status = CertificateStatus.checkValidity(certArray.get(0));
		Logger.info("Current time is: " + formatTimestamp(new Date()));

		if (status != CertificateStatus.OK) {
			switch (status) {
			case NOT_YET_VALID:
				Logger.error("Error: first cert is not yet valid");
				break;
			case EXPIRED:
				Logger.error("Error: first cert is expired");
				break;
			default:
				break;
			}
			return CipherResult.ofStatus(status);
		}

		// verify first cert name
		String issuer = certArray.get(0).getIssuerDN().getName();
		String prod = "CN=prod.gateway.example,";
		String test = "CN=test.gateway.example,";
		if (!issuer.startsWith(testMode ? test : prod)) {
			if (issuer.startsWith(testMode ? prod : test)) {
				Logger.error("Error: the first cert is invalid, test and production mixed.");
			} else {
				Logger.error("Error: the first cert is invalid");
			}

			return CipherResult.FAILURE;
		}

		// step B-1: first signed by second
		try {
			certArray.get(0).verify(certArray.get(1).getPublicKey());
		} catch (Exception e) {
			Logger.error("Error: first was not signed with second: " + e.getMessage());
			return CipherResult.FAILURE;
		}

		// verify second cert name
		String secondCert = certArray.get(1).getSubjectDN().getName();
		if (!secondCert.startsWith(testMode ? test : prod)) {
			if (secondCert.startsWith(testMode ? prod : test)) {
				Logger.error("Error: the second cert is invaid, test and production mixed");
			} else {
				Logger.error("Error: the second cert is invaid");
			}

			return CipherResult.FAILURE;
		}

		try {
			CertificateFactory fac = CertificateFactory.getInstance("X.509");
			List<X509Certificate> list = certArray.subList(1, length); // from second to last

			// target first, leaving out the last cert which is used as trust anchor
			List<X509Certificate> reverseList = new ArrayList<X509Certificate>();
			for (int i = 0; i <= list.size() - 2; i++) {
				reverseList.add(list.get(i));
			}
			CertPath path = fac.generateCertPath(reverseList);

			X509Certificate anchorCert = certArray.get(length - 1);
			TrustAnchor anchor = new TrustAnchor(anchorCert, null);
			Set<TrustAnchor> anchors = Collections.singleton(anchor);
			PKIXParameters params = new PKIXParameters(anchors);

			params.setRevocationEnabled(false);
			CertPathValidator validator = CertPathValidator.getInstance("PKIX");
			validator.validate(path, params);

		} catch (Exception e) {
			Logger.error("Error: chain verification failed: " + e.getMessage());
			return CipherResult.FAILURE;
		}

		return CipherResult.SUCCESS;
	}

	/**
	 * Timestamps are in the London time zone.
	 * @param d date time object
	 * @return formatted string
	 */
	private static String formatTimestamp(Date d) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("Europe/London");
		cal.setTimeZone(tz);
		sdf1.setTimeZone(tz);
		cal.setTime(d);
		return sdf1.format(cal.getTime()) + tz.getID();
	}

	/**
	 * Derive the master secret from the pre-master secret, the label "master secret"
	 * and the random values exchanged between the client and server.
	 *
	 * @param masterSecret
	 *            master secret key
	 * @return true if derivation was successful
	 */
	private boolean deriveMasterSecret(byte[] masterSecret) {
		return tlsPrf(preMasterSecret,
				"master secret".getBytes(),
				StringUtils.fitToLength(ByteEncoder.toUnsignedBytes(clientRandom.toByteArray()), 32),
				StringUtils.fitToLength(serverRandom, 32),
				masterSecret);
	}

	/**
	 * derivation key block based on random client, server and mastersecret
	 *
	 * @param keyBlock
	 *            key block result
	 * @return true if derivation was successful
	 */
	private boolean deriveKeyBlock(byte[] keyBlock) {
		return tlsPrf(masterSecret,
				"key expansion".getBytes(),
				StringUtils.fitToLength(ByteEncoder.toUnsignedBytes(clientRandom.toByteArray()), 32),
				StringUtils.fitToLength(serverRandom, 32),
				keyBlock);
	}

	/**
	 * generic tls prf implementation: XOR of P_MD5 over the first half of the
	 * secret and P_SHA1 over the second half.
	 *
	 * @param secret
	 *            main secret
	 * @param label
	 *            prf label
	 * @param seed1
	 *            prf seed 1
	 * @param seed2
	 *            prf seed 2
	 * @param result
	 *            prf result
	 * @return true if generation was successful
	 */
	private static boolean tlsPrf(byte[] secret, byte[] label, byte[] seed1, byte[] seed2, byte[] result) {
		MessageDigest[] hashes;	// Message digest object
		byte[] workBuffer;	// Work buffer variable

		// Create message digest objects
		try {
			hashes = new MessageDigest[2];
			hashes[0] = MessageDigest.getInstance("MD5");
			hashes[1] = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			return false;
		}

		// Calculate the size of half of the secret. If the secret length is
		// odd, both halves share the middle byte.
		int hsColFst = secret.length / 2;
		int hsColSec = hsColFst;
		if ((secret.length & 0x1) == 1) {
			hsColFst++;
		}

		// Initialize the work buffer
		workBuffer = new byte[result.length];

		// Perform the P_MD5 operation
		byte[] columnSlice = new byte[hsColFst];
		System.arraycopy(secret, 0, columnSlice, 0, hsColFst);
		if (!pHash(hashes[0], columnSlice, label, seed1, seed2, workBuffer)) {
			return false;
		}
		for (int i = 0; i < result.length; i++) {
			result[i] ^= workBuffer[i];
		}

		// Perform the P_SHA1 operation
		columnSlice = new byte[hsColFst];
		System.arraycopy(secret, hsColSec, columnSlice, 0, hsColFst);
		if (!pHash(hashes[1], columnSlice, label, seed1, seed2, workBuffer)) {
			return false;
		}
		for (int i = 0; i < result.length; i++) {
			result[i] ^= workBuffer[i];
		}

		return true;
	}

	/**
	 * HMAC Factory method: return HMAC-MD5 or HMAC-SHA1 based on algorithm name
	 *
	 * @param md digest object
	 * @param secret
	 *         secret key
	 * @return message authentication code
	 */
	private static Mac createHmac(MessageDigest md, byte[] secret) throws Exception { // NOSONAR
		Mac result;
		String algo = md.getAlgorithm();

		if ("MD5".equals(algo)) {
			result = Mac.getInstance("HMACMD5");

		} else if ("SHA1".equals(algo)) {
			result = Mac.getInstance("HMACSHA1");

		} else {
			throw new Exception("Unexected digest algorithm:" + algo);
		}

		// And init it with the secret as key
		result.init(new SecretKeySpec(secret, result.getAlgorithm()));

		return result;
	}

	/**
	 * P_hash expansion part of the TLS PRF using HMAC with <b>md</b>.
	 * <p/>
	 * P_hash(secret, seed) =
	 *   HMAC(secret, A(1) + seed) + HMAC(secret, A(2) + seed) + ...
	 * <p/>
	 * A(0) = seed
	 * A(i) = HMAC(secret, A(i-1))
	 *
	 * @param md digest object
	 * @param secret secret key
	 * @param label prf label
	 * @param seedX first prf seed value
	 * @param seedY second prf seed value
	 * @param prfGeneratedChunk buffer with prf
	 * @return if prf generation was successful
	 */
	private static boolean pHash(MessageDigest md, byte[] secret, byte[] label, byte[] seedX, byte[] seedY, byte[] prfGeneratedChunk) {
		try {
			if (md == null || StringUtils.isEmpty((Object)prfGeneratedChunk)) {
				return false;
			}

			int outIndex = 0;
			int curResultSize = md.getDigestLength();
			int targetChunkSize = prfGeneratedChunk.length;
			// Create the HMAC object. There are different ones for
			// MD5 and SHA1.
			Mac hmac = createHmac(md, secret);

			Mac hmac1 = createHmac(md, secret);

			// Initialize the HMAC object and do the preliminary
			// calculating: a(1) (see the above algorithm)
			hmac.update(label);
			hmac.update(seedX);

			hmac.update(seedY);
			byte[] a = hmac.doFinal();

			// Build the value of the result incrementally. Do the
			// P_hash operation while the function result is smaller
			// than the target size.
			// HMAC(secret, A(1) + seed)+ HMAC(secret, A(2) + seed) + ...
			int aLength = a.length;
			while (targetChunkSize > curResultSize) {
				// next : HMAC(secret, A(i) + seed)
				Mac hmac2 = createHmac(md, secret);

				hmac2.update(a, 0, aLength);
				Mac hmac3 = createHmac(md, secret);

				hmac3.update(a, 0, aLength);
				// calculate the P_hash value
				hmac2.update(label);
				hmac2.update(seedX);
				hmac2.update(seedY);
				byte[] hmacSrc = hmac2.doFinal();
				int hmacSrcLength = hmacSrc.length;

				// cpy the desired length of data to key chunk
				System.arraycopy(hmacSrc, 0, prfGeneratedChunk, outIndex, hmacSrcLength);

				outIndex += hmacSrcLength;
				targetChunkSize -= hmacSrcLength;
				a = hmac3.doFinal();
				aLength = a.length;
			}

			// Calculate the last round
			// calculate the P_hash value
			hmac1.update(a, 0, aLength);
			hmac1.update(label);
			hmac1.update(seedX);
			hmac1.update(seedY);
			byte[] last = hmac1.doFinal();

			int len = last.length;
			System.arraycopy(last, 0, prfGeneratedChunk, outIndex, targetChunkSize);

		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
