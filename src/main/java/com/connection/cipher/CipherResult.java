package com.connection.cipher;

import com.connection.cert.CertificateStatus;

/**
 * Class for Cipher operation result.
 * Contains possible cipher operation result statuses and minimal data for its description.
 */
public class CipherResult {
	public static final CipherResult SUCCESS = new CipherResult() {
		@Override
		public boolean isSuccess() {
			return true;
		}
	};

	public static final CipherResult UNINITIALIZED = new CipherResult();
	public static final CipherResult FAILURE = new CipherResult();

	/**
	 * Does operation finished successfully?
	 * @return true, if success, false otherwise
	 */
	public boolean isSuccess() {
		return false;
	}

	/**
	 * If certificate validation was not passed, get the failed certificate validation status.
	 * @return {@link CertificateStatus}
	 */
	public CertificateStatus getStatus() {
		return CertificateStatus.OK;
	}

	/**
	 * create a failed {@link CipherResult} carrying the given certificate validation status.
	 * @param status certificate validation status
	 * @return {@link CipherResult} instance
	 */
	public static CipherResult ofStatus(final CertificateStatus status) {
		return new CipherResult() {
			@Override
			public CertificateStatus getStatus() {
				return status;
			}
		};
	}

	@Override
	public String toString() {
		return super.toString() +
				(this == SUCCESS ? "success" : "failed");
	}
}
