package message;

import asyncmsg.AsyncMessage;

/**
 * A plain async message from the app: an id, a title and a text, shown once.
 */
public class SimpleMessage extends AsyncMessage {

    public SimpleMessage(String id, String title, String text) {
        super(id, title, text, false, false, false, null, null);
    }
}
