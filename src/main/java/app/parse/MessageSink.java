/*
 * Turns ResponseHandler callbacks into ContractListener calls. A text reply becomes a one-element
 * symbol array. Typed data becomes the array of its TEXT tag values. Plain data becomes a
 * VersionRecord that holds every recognised tag and is passed to onContract.
 */
package app.parse;

import java.util.ArrayList;

import loader.ResponseHandler;
import messages.FeaturesMessage;
import messages.TagIterator;
import messages.TagValue;
import messages.fix.FixTags;

//+------------------------------------------------------------------+
//| Forwards parsed responses to a ContractListener                  |
//+------------------------------------------------------------------+
public class MessageSink extends ResponseHandler{
    //--- create listener
    public MessageSink(ContractListener target){
        // Every callback forwards to this single listener.
        m_target=target;
    }
    //--- symbols reciever
    @Override protected void onText(String data){
        //--- send it
        m_target.onSymbols(new String[] { data });
    }
    //--- symbol list receiver
    @Override protected void onTypedData(String type,FeaturesMessage msg){
        //--- initialization
        ArrayList<String> sy=new ArrayList<String>();
        TagIterator it=new TagIterator(msg.getData());
        while(it.hasNext()){
            TagValue tv=it.next();
            // Tag 35 is skipped before lookup, here and in onData.
            if(tv.getTag()==35)
                continue;
            //--- take symbols only
            FixTags.Tag ft=FixTags.byId(tv.getTag());
            // Only TEXT tags are kept, in message order, and unknown ids come back null and are
            // skipped. A message with no TEXT tag still calls onSymbols, with an empty array.
            if(ft!=null && ft.equals(FixTags.TEXT))
                sy.add(tv.getValue());
        }
        //--- send it
        m_target.onSymbols(sy.toArray(new String[sy.size()]));
    }
    //--- parsing of a contract
    @Override protected void onData(FeaturesMessage msg){
        VersionRecord cd=new VersionRecord();
        TagIterator it=new TagIterator(msg.getData());
        while(it.hasNext()){
            TagValue tv=it.next();
            if(tv.getTag()==35)
                continue;
            FixTags.Tag ft=FixTags.byId(tv.getTag());
            // Unknown tag ids are dropped instead of being copied into the record.
            if(ft==null){
                continue;
            }
            // Each known tag is converted back into a field with its raw string value.
            cd.addField(ft.toField(tv.getValue()));
        }
        //--- return the result
        m_target.onContract(cd);
    }
    //--- member variables
    private final ContractListener m_target;
}
