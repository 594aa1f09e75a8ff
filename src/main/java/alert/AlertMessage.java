package alert;

import org.json.JSONException;
import org.json.JSONObject;

import account2.Control;
import command.StreamingCommand;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * The alert messages of the trading server: type "t", the request in SUB_TYPE ("l" the alert list, "d" an alert's
 * details, "s" save, "a" activate, "x" delete, "m" the trading assistant's alert), its data and the reply as JSON in
 * JSON_DATA; an ERROR_TEXT fails it. Replies come with the request's id.
 */
public final class AlertMessage {

    /**
     * Gets the replies of a request.
     */
    public interface Reply {
        void onReply(JSONObject data) throws JSONException;

        void onError(String error);
    }

    private AlertMessage() {
    }

    /**
     * Sends the request; returns its id (for {@link Control#sendUnsubscribe}).
     */
    public static String send(String subType, JSONObject data, final Reply reply) {
        FixMessageBuffer request = new FixMessageBuffer("t");
        request.add(FixTags.SUB_TYPE.create(subType));
        if (data != null) {
            request.add(FixTags.JSON_DATA.create(data.toString()));
        }
        Control.getInstance().send(request, new Reader(data != null && data.optBoolean("subscribe"), reply));
        return FixTags.REQUEST_ID.read(request);
    }

    /**
     * Takes the replies of a request; a subscribed request stays registered for the replies that follow.
     */
    private static final class Reader implements StreamingCommand, StreamingCommand.Finishable {
        private final boolean m_subscribe;
        private final Reply m_reply;

        Reader(boolean subscribe, Reply reply) {
            m_subscribe = subscribe;
            m_reply = reply;
        }

        @Override
        public boolean isFinished() {
            return !m_subscribe;
        }

        @Override
        public void onMessage(FeaturesMessage message) {
            String error = FixTags.ERROR_TEXT.get(message.getFields());
            if (error != null) {
                m_reply.onError(error);
                return;
            }
            String json = FixTags.JSON_DATA.get(message.getFields());
            try {
                m_reply.onReply(json != null ? new JSONObject(json) : new JSONObject());
            } catch (JSONException e) {
                m_reply.onError("Bad alert reply: " + e.getMessage());
            }
        }
    }

    /**
     * The request data naming an alert by its id.
     */
    public static JSONObject idData(Long alertId) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", alertId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
