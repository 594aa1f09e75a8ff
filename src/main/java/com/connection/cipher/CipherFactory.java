package com.connection.cipher;

/**
 * The factory to generate CipherContext and MessageCipher
 */
public class CipherFactory {
	public static CipherContext newContext() {
		return new DhCipherContext();
	}

	public static MessageCipher newCipher(CipherContext context, boolean isEncrypt) {
		return new AesHmacCipher(context, isEncrypt);
	}
}
