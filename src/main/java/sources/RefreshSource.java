package sources;

import messages.FixMessageBuffer;

/**
 * A refresh of rows as the server sends it: a message whose records each start at a key field.
 */
public class RefreshSource extends FixMessageBuffer {
    public RefreshSource(String type) {
        super(type);
    }
}
