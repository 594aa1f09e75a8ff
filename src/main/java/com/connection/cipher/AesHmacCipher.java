package com.connection.cipher;

import utils.Logger;
import com.connection.util.StringUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesHmacCipher implements MessageCipher {
	private final DhCipherContext context;
	private boolean encrypt;
	private byte[] iv;
	private byte[] macKey;
	private byte[] aesKey;

	private Cipher cipher;
	private boolean ready;

	@Override
	public boolean isReady() {
		return ready;
	}

	/**
	 * create AES with HMAC cipher based on cipher context and make ready to
	 * encrypt or decrypt messages
	 *
	 * @param context
	 *            cipher context with established key block
	 * @param isEncrypt
	 *            mode: true - encryption; false - decryption
	 */
	AesHmacCipher(CipherContext context, boolean isEncrypt) {
		this.context = (DhCipherContext) context;
		if (!this.context.isEstablished()) {
			Logger.error("Error: CipherContext is not inited");
			return;
		}

		this.encrypt = isEncrypt;
		// get interrims from keyblock depending on whether mode is
		// encrypt or decrypt
		this.iv = new byte[16];
		this.macKey = new byte[20];
		this.aesKey = new byte[16];
		try {
			this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// initialize cipher
			if (encrypt) {
				try {
					System.arraycopy(this.context.getKeyBlock(), 0, this.aesKey, 0, 16); // client aesKey
					System.arraycopy(this.context.getKeyBlock(), 32, this.iv, 0, 16); // client IV
					System.arraycopy(this.context.getKeyBlock(), 64, this.macKey, 0, 20); // client MAC key
					initCipher(javax.crypto.Cipher.ENCRYPT_MODE, aesKey);
				} catch (Exception ex) {
					Logger.error("Error: Cipher init error "+ex.getMessage() + " : "+ex.toString());
					return;
				}
			} else {
				try {
					System.arraycopy(this.context.getKeyBlock(), 16, this.aesKey, 0, 16); // server aesKey
					System.arraycopy(this.context.getKeyBlock(), 48, this.iv, 0, 16); // server IV
					System.arraycopy(this.context.getKeyBlock(), 84, this.macKey, 0, 20); // server MAC key
					initCipher(javax.crypto.Cipher.DECRYPT_MODE, aesKey);
				} catch (Exception ex) {
					Logger.error("Error: Cipher init error");
					return;
				}
			}
		} catch (Exception ex) {
			Logger.error("Error: Cipher creating error");
			return;
		}

		if (cipher.getBlockSize() != 16) {
			return;
		}

		// all is ready
		ready = true;
	}

	/**
	 * set cipher mode and key
	 *
	 * @param mode
	 *            which cipher mode should be applied
	 * @param cipherKey
	 *            cipher key
	 * @throws InvalidAlgorithmParameterException  invalid parameter value for algo
	 * @throws InvalidKeyException parameter was wrong
	 */
	private void initCipher(int mode, byte[] cipherKey) throws InvalidAlgorithmParameterException, InvalidKeyException {
		IvParameterSpec params = new IvParameterSpec(this.iv);
		SecretKeySpec secKey = new SecretKeySpec(cipherKey, "AES");
		this.cipher.init(mode, secKey, params);
	}

	/**
	 * Verify and decrypt a message. The MAC tag is expected at the end of the
	 * encrypted message. Initialization Vector will be updated to the last
	 * ciphertext block of the received message.
	 *
	 * @param msg
	 *            the message to decrypt
	 * @return the decrypted message, or null on failure
	 */
	@Override
	public byte[] decrypt2(String msg) {
		if (encrypt || !ready || StringUtils.isEmpty((CharSequence) msg)) {
			Logger.error("You try to decrypt the message with encryptor; or decryptor is inValid; or message of zero length");
			return null;
		}

		int blockSize = this.cipher.getBlockSize();
		byte[] inData = StringUtils.decode(msg);
		int inOutLen = inData.length - 20; // get length without MAC
		byte[] result;

		if (inData.length < blockSize + 20 || inOutLen % blockSize != 0) {
			Logger.error("CipherContext error: decrypt(): wrong msg length");
			return null;
		}

		// check MAC
		if (!verifyMac(macKey, iv, inData)) {
			Logger.error("CipherContext error: decrypt(): MAC mismatch");
			return null;
		}

		// actual decrypt message
		result = new byte[inOutLen];
		try {
			byte[] recData;
			if (inOutLen % 1024 == 0) { //NOSONAR
				recData = new byte[inOutLen + blockSize];
			} else {
				recData = new byte[(int)Math.ceil(inOutLen / 1024.00f) * 1024];
			}

			int bytesOut = 0;
			int curWrite = 0;
			while ((curWrite = this.cipher.update(inData, 0, inOutLen, recData)) != 0 && curWrite != inOutLen) {
				// copy curWrite from rec_data to result at position packetLen
				System.arraycopy(recData, 0, result, bytesOut, curWrite);
				bytesOut += curWrite;
			}

			byte[] fin = cipher.doFinal();
			System.arraycopy(fin, 0, result, bytesOut, fin.length);
			result = Arrays.copyOf(result, fin.length + bytesOut);
		} catch (Exception e) {
			Logger.error("CipherContext error: decrypt(): decryption error: " + e);
			return null;
		}

		// change the IV to the last ciphertext block
		System.arraycopy(inData, inData.length - 20 - blockSize, iv, 0, blockSize);
		// update cipher params
		try {
			initCipher(javax.crypto.Cipher.DECRYPT_MODE, this.aesKey);
		} catch (Exception ex) {
			Logger.error("CipherContext.decrypt: cipher reinit failed");
		}

		return result;
	}

	/**
	 * Encrypt and autheticate in one step. The MAC tag will be appended to the
	 * end of the encrypted message. Initialization Vector will be updated
	 * to the last ciphertext block.
	 *
	 * @param msg
	 *            the message to encrypt
	 * @return see {@link MessageCipher#encrypt2}
	 */
	@Override
	public String encrypt2(String msg) {
		if (!encrypt || !ready || StringUtils.isEmpty((CharSequence) msg)) {
			Logger.error("You try to encrypt the message with decryptor; or encryptor is inValid; or message of zero length");
			return null;
		}

		int macLen = 0;
		String strMac;
		byte[] result = null;
		byte[] inData = msg.getBytes();

		macLen = 20; // 160bits
		int blockSize = this.cipher.getBlockSize();
		int lastBlock = blockSize - inData.length % blockSize; // get the last block need to be padded the end of message
		byte[] inDataPadded = new byte[inData.length + lastBlock];
		Arrays.fill(inDataPadded, (byte) lastBlock);
		// replace the padded data with inData to get a padded inDataPadded
		System.arraycopy(inData, 0, inDataPadded, 0, inData.length);

		// actual encrypt message
		byte[] encData;
		int inOutLen;

		encData = new byte[inDataPadded.length + macLen];
		try {
			inOutLen = this.cipher.update(inDataPadded, 0, inDataPadded.length, encData);
			// prepare for adding Mac to the buf
			this.cipher.doFinal(); // encrypt what remains in the cipher
		} catch (Exception e) {
			Logger.error("CipherContext error: encrypt(): encryption error");
			return null;
		}

		if (inOutLen != encData.length - macLen || inOutLen < blockSize) {
			Logger.error("CipherContext error: encrypt(): wrong length");
			return null;
		}

		// generate Mac using encData
		if (!computeHmac(macKey, iv, encData, inOutLen)) {
			Logger.error("CipherContext error: encrypt(): MAC calc failed");
			return null;
		}

		// change the IV to last cipher text block
		System.arraycopy(encData, inOutLen - blockSize, iv, 0, blockSize);
		// update cipher params
		try {
			initCipher(javax.crypto.Cipher.ENCRYPT_MODE, this.aesKey);
		} catch (Exception ex) {
			Logger.error("CipherContext.encrypt: cipher reinit failed");
		}
		// append the MAC
		result = encData;
		strMac = StringUtils.encode(result);
		return strMac;
	}

	/**
	 * Compute HMAC over the IV and the message data without its last 20 bytes.
	 * When checking incoming messages (hashlen is null), the result is compared
	 * with the last 20 bytes. When encrypting, the MAC is written into
	 * 'encrypted' at position hashlen.
	 *
	 * @param key
	 *            mac key
	 * @param iv
	 *         aes initialization vector value
	 * @param encrypted
	 *         encrypted data
	 * @param hashlen
	 *         position of the MAC, or null to verify
	 * @return true if the MAC was written or matches
	 */
	private boolean computeHmac(byte[] key, byte[] iv, byte[] encrypted, Integer hashlen) {
		SecretKeySpec signingKey = new SecretKeySpec(key, "SHA1");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			mac.update(iv);
			byte[] mbuff = new byte[encrypted.length - 20]; // payload message
			System.arraycopy(encrypted, 0, mbuff, 0, encrypted.length - 20);
			mac.update(mbuff);
			// output
			byte[] res = mac.doFinal();

			if (hashlen == null) {
				byte[] tmp = new byte[20]; // only check the last 20bytes, encHash
				System.arraycopy(encrypted, encrypted.length - 20, tmp, 0, 20);
				return java.security.MessageDigest.isEqual(res, tmp);
			} else {
				System.arraycopy(res, 0, encrypted, hashlen, 20);
				return true;
			}
		} catch (Exception e) {
			Logger.error("Error during MAC generating/verification");
			return false;
		}
	}

	/**
	 * verify the HMAC With the Received Message
	 *
	 * @param key
	 *            MAC key value
	 * @param iv
	 *            advanced Encrypt Standard initialization vector
	 * @param encrypted
	 *            encrypted message
	 * @return verification result
	 */
	private boolean verifyMac(byte[] key, byte[] iv, byte[] encrypted) {
		return computeHmac(key, iv, encrypted, null);
	}
}
