/*
 * Encodes and decodes authentication messages in a fixed big-endian wire format, leaving
 * subclasses to supply process and optionally the message type, flags and display text. The base
 * serializes a three-int header of 1, the type and 1, and parses a header by reading three ints
 * and keeping only the middle one. Static helpers write ints and longs as big-endian bytes, and
 * write strings and byte arrays as a 4-byte length, the data, then zero padding to a 4-byte
 * boundary. The matching readers must be called in the same order as the writers.
 */
package com.connection.auth2;

import utils.Logger;
import com.connection.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

public abstract class AuthMessage {
  
  /**
   * Holds the type that parseFromBytes reads from the second int of the header.
   */
  int messageType;
  
  protected AuthMessage () {}

  public int getMessageType() { return 0; }
  
  public void onAccepted() {}

  public int getFlags() { return 0; }

  public boolean isTokenRequired() { return false; }
  
  // Methods to be overridden to process the message in the right way
  public abstract void process(AuthSession session, AuthSession.AuthCallback callback) throws UnsupportedEncodingException, DigestException, NoSuchAlgorithmException;

  /**
   * Only logs a warning when the name is non-empty; it neither throws nor changes any state.
   */
  void checkUserName(String userName){
    if (StringUtils.isNotEmpty(userName)){
      Logger.warning(String.format("Error: Received %s with userName in it - this is not expected", getClass().getSimpleName()));
    }
  }
  
  @Override
  public String toString() {
    return toDisplayString();
  }
  
  /**
   * Reads a 12-byte header, discards the first and third ints and keeps the middle one; errors are
   * logged rather than thrown.
   */
  public void parseFromBytes (byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    try {
        readInt(bais);
        messageType = readInt(bais);
        readInt(bais);
    } catch (Exception e) { Logger.logFailure("AuthenticationMessage.fromByteArray: " + Logger.stackTraceOf(e), e); }
  }
  
  public byte[] toByteArray () {
    // 8000 is only the starting buffer capacity; the result is exactly the 12 header bytes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(8000);
    try {
        writeInt(baos, 1);
        writeInt(baos, getMessageType());
        writeInt(baos, 1);
    } catch (Exception e) { Logger.logException(e); }
    
    return baos.toByteArray();
  }
  
  public static int readInt(InputStream is) throws IOException {
    // read in 4 bytes and convert them to an int 
    byte[] data = new byte[4];
    is.read(data, 0, 4);
    return bytesToInt(data);
  }
  
  public static void writeInt(OutputStream os, int value) throws IOException {
    os.write(intToBytes(value));    
  }
  
  public static long readLong(InputStream is) throws IOException {
    // read in 8 bytes and convert them to a long 
    byte[] data = new byte[8];
    is.read(data, 0, 8);
    return bytesToLong(data);
  }
  
  public static void writeLong(OutputStream os, long value) throws IOException {
    os.write(longToBytes(value));    
  }
  
  public static String readString(InputStream is) throws IOException {
    // first read in 4 bytes. they are the length of the 
    // string
    byte[] data = new byte[4];
    is.read(data, 0, 4);
    // checkLength rejects a declared length that does not fit in the rest of the stream before the
    // array is allocated.
    int len = checkLength(is, bytesToInt(data));
    // now read the string
    byte[] chars = new byte[len];
    is.read(chars, 0, len);
    String ret = new String(chars, "US-ASCII");
    // strings are padded to next 4byte boundary.
    int remain = len % 4;
    if (remain > 0) {
        is.read(data, 0, 4 - remain);
    }
    return ret;
  }
  
  public static void writeString(OutputStream os, String str) throws IOException {
    // first check we need to pad
    if (str == null) {
        str = "";
    }
    // Characters that US-ASCII cannot represent are replaced by the charset's replacement byte, so
    // they do not survive a round trip.
    byte[] data = str.getBytes("US-ASCII");
    os.write(intToBytes(data.length));
    os.write(data);
    int remain = data.length % 4;
    if (remain > 0) {
        os.write(new byte[] {0, 0, 0, 0}, 0, 4 - remain);
    }
  }
  
  public static byte[] readBytes(InputStream is) throws IOException {
    // first read in 4 bytes. they are the length of the 
    // buffer
    byte[] data = new byte[4];
    is.read(data, 0, 4);
    int len = checkLength(is, bytesToInt(data));
    // now read the array
    byte[] buffer = new byte[len];
    is.read(buffer, 0, len);
    // bytes arrays are padded to next 4byte boundary.
    int remain = len % 4;
    if (remain > 0) {
        is.read(data, 0, 4 - remain);
    }
    return buffer;
  }
  
  /**
   * On a ByteArrayInputStream, available() is the number of bytes left, so a length of 100 with 20
   * bytes remaining throws IOException.
   */
  private static int checkLength(InputStream is, int len) throws IOException {
    if (len < 0 || len > is.available()) {
      throw new IOException("Invalid field length: " + len);
    }
    return len;
  }

  public static void writeBytes(OutputStream os, byte [] bytes) throws IOException {
    // first check we need to pad
    if (bytes == null) {
        bytes = new byte[0];
    }
    os.write(intToBytes(bytes.length));
    os.write(bytes);
    int remain = bytes.length % 4;
    if (remain > 0) {
        os.write(new byte[] {0, 0, 0, 0}, 0, 4 - remain);
    }    
  }
  
  /**
   * Most significant byte first: 258 (0x00000102) becomes {0, 0, 1, 2}.
   */
  public static byte[] intToBytes(int i) {
    byte[] ret = new byte[4];
    ret[0] = (byte)((i >> 24) & 0xFF);
    ret[1] = (byte)((i >> 16) & 0xFF);
    ret[2] = (byte)((i >> 8) & 0xFF);
    ret[3] = (byte)(i & 0xFF);   
    return ret;
  }

  public static int bytesToInt(byte[] b) {
    // Masking with 0xFF stops negative bytes from sign-extending; {0,0,1,2} gives 258, and
    // {-1,-1,-1,-1} gives -1.
    int i = ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) |
            ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    return i;
  }
  
  public static byte[] longToBytes(long l) {
    byte[] ret = new byte[8];
    ret[0] = (byte)((l >> 56) & 0xFF);
    ret[1] = (byte)((l >> 48) & 0xFF);
    ret[2] = (byte)((l >> 40) & 0xFF);
    ret[3] = (byte)((l >> 32) & 0xFF);
    ret[4] = (byte)((l >> 24) & 0xFF);
    ret[5] = (byte)((l >> 16) & 0xFF);
    ret[6] = (byte)((l >> 8) & 0xFF);
    ret[7] = (byte)(l & 0xFF);   
    return ret;
  }
  
  public static long bytesToLong(byte[] b) {
    // Each byte is widened to long before shifting, because an int shift by 56 or 48 would wrap
    // modulo 32.
    long l = ((long)(b[0] & 0xFF) <<  56) | ((long)(b[1] & 0xFF) <<  48) | 
                 ((long)(b[2] & 0xFF) <<  40) | ((long)(b[3] & 0xFF) <<  32) | 
                 ((long)(b[4] & 0xFF) << 24) | ((long)(b[5] & 0xFF) << 16) | 
                 ((long)(b[6] & 0xFF) << 8) | ((long)(b[7] & 0xFF));
    return l;
  }  

  /**
   * Returns the fixed text "0001|" whatever the message holds; toString delegates here.
   */
  public String toDisplayString(){
    return (new StringBuffer())
    .append("0001")
    .append("|").toString();
  }

}
