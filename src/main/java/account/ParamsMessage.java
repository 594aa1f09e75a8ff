/*
 * Builds an "n" message whose fields are one key, one value and a flag fixed at 1.
 */
package account;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * Message carrying a single key/value parameter.
 */
public class ParamsMessage extends FixMessageBuffer {

    public static ParamsMessage create(final String key, final String value) {
    	// The anonymous subclass keeps key and value as captured finals and writes them whenever
    	// its fields are written.
    	ParamsMessage pm = new ParamsMessage() {
            @Override
            public void writeFields(StringBuffer buffer)
            {
                FixTags.PARAM_KEY.appendString(buffer, key);
                FixTags.PARAM_VALUE.appendString(buffer, value);
                FixTags.PARAM_FLAG.appendInteger(buffer,1);
            }
        };
        
        pm.prepare();
        return pm;
    }

    public ParamsMessage() {
        super("n");
    }
}
