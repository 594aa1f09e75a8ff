/*
 * Handles message 772. Here the client answers the server's challenge without any user input, by
 * hashing the challenge text with the session key. Subtype 2 produces a subtype 3 reply whose
 * response field is the hex digest. Subtype 4 carries the result, and anything other than PASSED
 * shows a localized error and clears the session key. The name is kept in its own field rather
 * than passed through checkUserName.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import com.connection.util.ByteBuffer;
import utils.Logger;
import com.connection.util.StringUtils;

public class SoftTokenAuthMessage extends AuthMessage {
	

    private int type = 0;
    /**
     * Holds the second name string of the message, which process hashes as the challenge text.
     */
    private String userName;
    private String response;
    private String result;

	public SoftTokenAuthMessage() {
	}

	public SoftTokenAuthMessage(int type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public String getResult() {
		return result;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getMessageType() {
		return 772;
	}

	/**
	 * Subtype 3 is the reply that process builds for a challenge.
	 */
	public boolean isChallengeResponse() {
		return type == 3;
	}

	public void setResponse(String response) {
		this.response = response;
	}


    @Override
    public void onAccepted() {
        type = 0;
        userName = null;
        response = null;
        result = null;
    }

	@Override
	public String toString() {
		return toDisplayString();
	}

    @Override
    public void parseFromBytes(byte[] data) {
        
        ByteArrayInputStream mis = new ByteArrayInputStream(data);
        try {
            readInt(mis);        //discarding the protocol version
            readInt(mis);        //discarding message type from the stream
            readInt(mis);        //skipping the third header field

            this.type = readInt(mis);
            // The first name string is read only for logging; the value kept is the second string,
            // read next.
            String name1 = readString(mis);
            if(StringUtils.isNotEmpty(name1) && AuthenticationHandler.getVerbose()) {
                Logger.debug("AuthenticationMessageST: read from stream user name " + name1);
            }

            this.userName = readString(mis);
            this.response = readString(mis);
            this.result = readString(mis);
        }
        catch (Exception x) {
            Logger.logException(x);
        }
        
    }

    @Override
    public byte[] toByteArray() {

        ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);

        try {
            writeInt(mos, 1);
            writeInt(mos, 772);       //message id
            writeInt(mos, 1);

            writeInt(mos, this.type);
            // An empty string fills the first name slot, which the parser reads and discards.
            writeString(mos, "");   //empty user name
            writeString(mos, this.userName);
            writeString(mos, this.response);
            writeString(mos, this.result);
        }
        catch (Throwable x) {
            Logger.error("AuthenticationMessageST.toByteArray: " + Logger.stackTrace(x));
        }
        
        return mos.toByteArray();
    }

	/**
	 * When set, the next challenge uses ByteBuffer.DEFAULT_VALUE instead of the session key, and
	 * the flag clears after that one use; it is static, so every instance shares it.
	 */
	private static boolean useDefaultKey = false; 


	@Override
	public void process(AuthSession session, AuthSession.AuthCallback callback) throws DigestException, NoSuchAlgorithmException {

		AuthMessage response = null;
		int type = getType();
		if (type == 2) {
			if(Logger.isDebugEnabled())
				Logger.debug("Received ST CHALLENGE: " + getUserName());

			DigestBuilder builder = DigestBuilder.getInstance();
			ByteBuffer userNameBB = new ByteBuffer(this
					.getUserName(), 16);
			
			SessionKey sk = session.getSessionKey();
			
			if(useDefaultKey) {
				sk = new SessionKey(ByteBuffer.DEFAULT_VALUE);
				useDefaultKey = false;
			}

			// The digest takes the encoded userName bytes first and the encoded key bytes second;
			// the order decides the response.
			builder.update(ByteEncoder.encode(userNameBB
							.toByteArray()));
			builder.update(ByteEncoder.encode(sk
							.getValue().toByteArray()));

			byte[] digest = builder.digest();
			
			ByteBuffer output = new ByteBuffer(1, digest);

			response = new SoftTokenAuthMessage(3);
			((SoftTokenAuthMessage) response)
					.setResponse(output.toString(16));
		} else if (type == 4) {
			
			String result = getResult();

			if(Logger.isDebugEnabled())
				Logger.debug("Received ST Result="
						+ result);

			// Any result other than PASSED, null included, counts as a failure and clears the
			// session key.
			if ("PASSED".equals(result)) {
				if(Logger.isDebugEnabled())
					Logger.debug("Passed token authentication.");
			} else {
			    callback.showLocalizedError("wrongSoftToken");
				session.setSessionKey((SessionKey) null);
			}
			
		} else {
			Logger.error("Received unknown msg id " + type);
		}

		// response is non-null only for subtype 2, so the other branches pass null.
		callback.sendMessage(response);
	}
    
    
}
