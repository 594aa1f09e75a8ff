/*
 * Encodes a handshake message of type 532, version 8, in the SecureMessage wire format. After the
 * header it appends flags, a reserved number and two big integers from a CipherContext as
 * fixed-width hex fields. toString and encodeValue both return that same encoded text.
 */
package com.connection.secure;

import com.connection.auth2.ByteEncoder;
import com.connection.cipher.CipherContext;
import com.connection.connect.ConnectionMessage;
import com.connection.connect.Encodable;
import com.connection.util.StringUtils;

import java.math.BigInteger;

public class DhParamsMessage extends SecureMessage implements Encodable, ConnectionMessage {

	/**
	 * Field initialisers run after super(532, 8), so getMsgVersion() returns 8 here and
	 * zeroIfEqual(38, 8) leaves reserved at 38.
	 */
	private final int reserved = zeroIfEqual(38, getMsgVersion());
	private final BigInteger publicValue;
	private final BigInteger modulus;

	public DhParamsMessage(CipherContext ctx) {
		super(532, 8);
		this.publicValue = ctx.getClientRandom();
		this.modulus = ctx.getPublicKey2();
	}

	@Override
	public String encode() {
		// Appends flags (always 0) and reserved, then the two values as hex after
		// StringUtils.padTo with 32 and 128. BigInteger.toByteArray yields two's-complement bytes,
		// which may include a leading sign byte. Each field is followed by SEPARATOR.
		return new StringBuilder(super.encode()).append(getFlags()).append(SEPARATOR).append(reserved)
		        .append(SEPARATOR)
		        .append(StringUtils.toHex(StringUtils.padTo(publicValue.toByteArray(), 32))).append(SEPARATOR)
		        .append(StringUtils.toHex(StringUtils.padTo(ByteEncoder.encode(modulus.toByteArray()), 128)))
		        .append(SEPARATOR).toString();
	}

	private int getFlags() {
		return 0;
	}

	@Override
	public String toString() {
		return encode();
	}

	@Override
	public String encodeValue() {
		return encode();
	}

	@Override
	public boolean isSigned() {
		return false;
	}

	@Override
	public String valueOr(String defaultValue) {
		return defaultValue;
	}

	@Override
	public boolean isRawValue() {
		return true;
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public boolean isLegacy() {
		return false;
	}

	@Override
	public void setVerbose(boolean isVerbose) {
	}

	@Override
	public long getMaxLength() {
		return Long.MAX_VALUE;
	}

	@Override
	public String getAlias() {
		return null;
	}
}
