/*
 * Turns ResponseHandler callbacks into ResultListener calls: text replies become errors, and data
 * replies are parsed into a RecordParser and passed to onLoaded.
 */
package app.parse;

import loader.ResponseHandler;
import messages.FeaturesMessage;

//+------------------------------------------------------------------+
//| Forwards responses to a ResultListener                           |
//+------------------------------------------------------------------+
public class ResponseAdapter extends ResponseHandler{
    //--- create adapter
    public ResponseAdapter(ResultListener target){
        m_send=target;
    }
    //--- error handler
    @Override protected void onText(String msg){
        m_send.onError(msg);
    }
    //--- return data
    @Override protected void onData(FeaturesMessage resp){
        // Parsing finishes inside the RecordParser constructor, so onLoaded receives the entries
        // and headers already built.
        m_send.onLoaded(new RecordParser(resp));
    }
    //--- private members
    private final ResultListener m_send;

}
