package app.parse;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class BooleanLine extends FixMessageBuffer{

    //+------------------------------------------------------------------+
    //| Constructor                                                      |
    //+------------------------------------------------------------------+
    public BooleanLine() {
        super("p");
    }
    //--- create redirect
    public static BooleanLine create(boolean redirect){
        //--- initialization
        BooleanLine bline=new BooleanLine();
        //--- prepare the message
        bline.prepare();
        //--- add setting data
        bline.addField(FixTags.REDIRECT.make(redirect));
        // create() calls prepare() before addField, and only then returns the buffer with the
        // REDIRECT flag added.
        return bline;
    }
}
