/*
 * Turns a received byte array into an auth message by reading its header and passing the whole
 * array to the message object for that type. Each of the eight message kinds has one instance,
 * created once, that is reset with onAccepted and then filled by parseFromBytes. Because of this,
 * a returned object is overwritten by the next call for the same kind. Unknown types, and errors
 * while reading the header, give null.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import utils.Logger;

public class AuthMessageReceiver {

	/**
	 * The receiver owns these instances and returns them directly, so a caller must finish with a
	 * message before the next one of the same kind is parsed.
	 */
	private final ConfigAuthMessage configMsg = new ConfigAuthMessage();
	private final ResponseSink pingMsg = new ResponseSink();	 
	private final ResponseMessage passMsg = new ResponseMessage();
	private final BingoAuthMessage bingoMsg = new BingoAuthMessage();
	private final SwtkAuthMessage swtkMsg = new SwtkAuthMessage();
	private final SwcrAuthMessage swcrMsg = new SwcrAuthMessage();
	private final SoftTokenAuthMessage softTokenMsg = new SoftTokenAuthMessage();
	private final IbtkAuthMessage ibtkMsg = new IbtkAuthMessage();
	
	public AuthMessage fromByteArray(byte[] data) {
		
		AuthMessage result = null;
		ByteArrayInputStream mis = new ByteArrayInputStream(data);
		try {

			// The header is three big-endian ints and only the second, the message type, is used
			// here; each parseFromBytes reads the header again from the full array.
			readInt(mis);
			int type = readInt(mis);
			
			readInt(mis);

			// There is no default branch, so a type outside 770 to 777 leaves result null.
			switch (type) {

			case 770:
				configMsg.onAccepted();
				configMsg.parseFromBytes(data);
				result = configMsg;
				break;
			case 777:
				passMsg.onAccepted();
				passMsg.parseFromBytes(data);				
				result = passMsg;
				break;			
			case 773:
				bingoMsg.onAccepted();
				bingoMsg.parseFromBytes(data);				
				result = bingoMsg;
				break;
			case 775:
				swcrMsg.onAccepted();
				swcrMsg.parseFromBytes(data);
				result = swcrMsg;
				break;
			case 774:
				swtkMsg.onAccepted();
				swtkMsg.parseFromBytes(data);
				result = swtkMsg;
				break;
			case 771:
				pingMsg.onAccepted();
				pingMsg.parseFromBytes(data);
				result = pingMsg;
				break;
			case 772:
				softTokenMsg.onAccepted();
				softTokenMsg.parseFromBytes(data);
				result = softTokenMsg;
				break;			
			case 776:
				ibtkMsg.onAccepted();
				ibtkMsg.parseFromBytes(data);
				result = ibtkMsg;
				break;
			}
		} catch (Exception x) {
			Logger.logError(
					"AuthenticationMessageReceiver.fromByteArray: "
							+ Logger.stackTrace(x), x);
		}
		return result;		
	}

	
	/**
	 * Reads four bytes and decodes them big-endian; if fewer than four remain, the positions not
	 * filled stay zero.
	 */
	public static int readInt(InputStream stream) throws IOException {
		byte[] intBuffer = new byte[4];
		stream.read(intBuffer, 0, 4);
		return bytesToInt(intBuffer);
	}

	public static int bytesToInt(byte[] buffer) {
		// Example: bytes 00 00 03 02 give 3 << 8 | 2 = 770, the type that ConfigAuthMessage
		// reports.
		return ((buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16)
				| ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);

	}
	
}
