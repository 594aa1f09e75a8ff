/*
 * Passes a server's order messages to one LineWriter. Each order message becomes an OrderUpdate,
 * which OrderRegistry applies before the writer gets it. Error text and the finish signal go
 * straight to the writer. handleUpdate hands over a message's fields only when the message key
 * matches the writer's key.
 */
package app.order.rules;

import utils.Logger;
import handler.MessageHandler;
import java.util.Hashtable;
import messages.FeaturesMessage;

public class OrderMessageListener extends MessageHandler {
    private final LineWriter lineWriter;
    private final boolean attached;
    
    public boolean isAttachedOrder() {
        return attached;
    }

    public OrderMessageListener(LineWriter lineWriter, boolean attached) {
        this.lineWriter = lineWriter; this.attached = attached;
    }

    @Override
    protected void onOrderMessage(FeaturesMessage message) {
        final OrderUpdate update = new OrderUpdate(message);
        OrderRegistry.apply(message, update);
        lineWriter.write(update);
    }

    @Override
    protected void onErrorText(String text) {
        lineWriter.write(text);
    }

	@Override
	public void onFinished() {
		lineWriter.finish();
	}

    public boolean handleUpdate(FeaturesMessage message) {
        final MessageRequest mp = new MessageRequest(message);
        boolean handled = Logger.isEqual(lineWriter.getKey(), mp.getKey());     
        if(handled) {
            final Hashtable fields = mp.getFieldTable();
            // A matching key with a null or empty field table still counts as handled, but the
            // writer gets no update.
            if(fields != null && fields.size() > 0) {
                lineWriter.update(fields, mp.getKey(), mp.getValue());
            }
        }
        return handled;
    }
}
