package alert;

import org.json.JSONException;
import org.json.JSONObject;

import account2.Control;
import command.Command;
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
        Control.getInstance().send(request, new Command() {
            @Override
            public void onMessage(FeaturesMessage message) {
                String error = FixTags.ERROR_TEXT.get(message.getFields());
                if (error != null) {
                    reply.onError(error);
                    return;
                }
                String json = FixTags.JSON_DATA.get(message.getFields());
                try {
                    reply.onReply(json != null ? new JSONObject(json) : new JSONObject());
                } catch (JSONException e) {
                    reply.onError("Bad alert reply: " + e.getMessage());
                }
            }
        });
        return FixTags.REQUEST_ID.read(request);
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
