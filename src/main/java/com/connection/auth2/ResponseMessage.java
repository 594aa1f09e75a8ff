package com.connection.auth2;

import utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Message type 777, the password proof of the XYZ session: 1 client value A, 2 the server's
 * "salt:B", 3 the client's proof M1, 4 the server's result with M2 and whether a second factor
 * follows, 5 the second factor chosen.
 */
public class ResponseMessage extends AuthMessage {

    private int type;
    private String value;
    private String result;
    private boolean tokenRequired;

    public ResponseMessage() {
    }

    public ResponseMessage(int type) {
        this.type = type;
    }

    @Override
    public int getMessageType() {
        return 777;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTokenRequired(boolean tokenRequired) {
        this.tokenRequired = tokenRequired;
    }

    @Override
    public boolean isTokenRequired() {
        return tokenRequired;
    }

    @Override
    public void onAccepted() {
        type = 0;
        value = null;
        result = null;
        tokenRequired = false;
    }

    @Override
    public void parseFromBytes(byte[] data) {
        ByteArrayInputStream mis = new ByteArrayInputStream(data);
        try {
            readInt(mis);
            readInt(mis);
            readInt(mis);
            this.type = readInt(mis);
            checkUserName(readString(mis));
            this.value = readString(mis);
            this.result = readString(mis);
            this.tokenRequired = readInt(mis) != 0;
        } catch (Exception x) {
            Logger.logException(x);
        }
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);
        try {
            writeInt(mos, 1);
            writeInt(mos, 777);
            writeInt(mos, 1);
            writeInt(mos, this.type);
            writeString(mos, (String) null);
            writeString(mos, this.value);
            writeString(mos, this.result);
            writeInt(mos, this.tokenRequired ? 1 : 0);
        } catch (Exception x) {
            Logger.logException(x);
        }
        return mos.toByteArray();
    }

    @Override
    public void process(AuthSession session, AuthSession.AuthCallback callback) {
        AuthMessage response = null;
        if (type == 2) {
            response = session.answerChallenge(value);
        } else if (type == 4) {
            session.onResult("PASSED".equals(result), value, tokenRequired);
            if (session.isCompleted() && session.isAuthenticated()) {
                callback.onDone();
            } else if (!"PASSED".equals(result) && value != null && value.length() > 0) {
                // a refused proof carries the server's error text
                callback.showErrorMessage(value);
            }
        } else {
            Logger.error("Received unknown msg id " + type);
        }
        callback.sendMessage(response);
    }
}
