/*
 * Splits a FeaturesMessage into tag groups with TagGrouper and sorts them by their first tag.
 * Groups that start with KEY become TaskRecords in getEntries(), and groups that start with TEXT
 * become ParsedGroup headers in getLists(). All parsing happens in the constructor. getLists()
 * returns null when the message never contains a REDIRECT tag.
 */
package app.parse;

import utils.ObjectList;
import messages.FeaturesMessage;
import messages.TagGrouper;
import messages.TagValue;
import messages.fix.FixTags;

public class RecordParser{
	// Get entries for request data
	public ColumnList getEntries() {
		return m_entries;
	}
	// Get header list for request data
	public OrderList getLists(){
		return m_names;
	}
	// Constructor
	public RecordParser(FeaturesMessage cd) {
		TagGrouper.Criteria crit=new TagGrouper.Criteria(){
			@Override
			public boolean accept(int key) {
				// The criterion changes state as it goes. Until a REDIRECT tag is seen, only KEY
				// is accepted; after that, only REDIRECT and TEXT are. For tags KEY, TEXT, ITEM,
				// REDIRECT, TEXT the answers are true, false, false, true, true.
				boolean valid=true;
				if(key==FixTags.REDIRECT.getId())
					m_names=new OrderList();
				if(m_names==null)
					valid=key==FixTags.KEY.getId();
				else
					if(key!=FixTags.REDIRECT.getId() && key!=FixTags.TEXT.getId())
						valid=false;
				return valid;
			}
		};
		//--- parse data by criteria
		ObjectList data=TagGrouper.group(crit,cd.getData(),false);
		//--- each group is either an entry or a header
		m_entries=new ColumnList(data.size());
		// A group that starts with any other tag, such as REDIRECT, matches neither branch and is
		// dropped.
		for(int i=0;i<data.size();i++){
			ObjectList list=(ObjectList)data.get(i);
			TagValue fv=(TagValue)list.get(0);
			if(fv.getTag()==FixTags.KEY.getId())
				m_entries.add(parseTask(list));
			else if(fv.getTag()==FixTags.TEXT.getId()){
				m_names.add(parseHeader(list));
			}
		}
	}
	//private members
	private OrderList m_names;
	private ColumnList m_entries;
	private ParsedGroup parseHeader(ObjectList d) {
		// A missing tag leaves its value as "", not null. A repeated tag overwrites the earlier
		// value, except ATTRIBUTES, which adds to the same list.
		String label="";
		String key="";
		String value="";
		String category="";
		int i;
		TagList attrs=new TagList();
		for(i=0;i<d.size();i++){
			TagValue fv=(TagValue)d.elementAt(i);
			String dt=fv.getValue();
			int id=fv.getTag();
			if(id==FixTags.KEY.getId())
				key=dt;
			else if(id==FixTags.ITEM.getId())
				value=dt;
			else if(id==FixTags.CATEGORY.getId())
				category=dt;
			else if(id==FixTags.TEXT.getId())
				label=dt;
			else if(id==FixTags.ATTRIBUTES.getId())
				TagFormat.parse(attrs,dt);
		}
		return new ParsedGroup(label,key,value,category,attrs);
	}
	// Parse request data
	private static TaskRecord parseTask(ObjectList d){
		int i;
		// The first tag's value names the record. An optional TEXT in second place is the record's
		// value, which is why the loop starts at 2 or at 1.
		TagValue fv=(TagValue)d.get(0);
		TaskRecord dt=new TaskRecord(fv.getValue());
		fv=(TagValue)d.get(1);
		if(fv.getTag()==FixTags.TEXT.getId())
			dt.setValue(fv.getValue());
		TagList values=new TagList();
		EntryList flags=new EntryList();
		ItemList groups=new ItemList();
		NameValue lastpv=null;
		for(i=fv.getTag()==FixTags.TEXT.getId() ? 2 : 1;i<d.size();i++){
			fv=(TagValue)d.get(i);
			// ITEM, ATTRIBUTES and CATEGORY each open a new pair in values, flags or groups. Later
			// TEXT, TYPE and OPTIONS tags apply to the most recent pair, and tags that come before
			// any pair are ignored. For example, KEY=x, CATEGORY=c, TYPE=t, TEXT=z gives record x
			// with one TypedPair c, type t, value z.
			if(fv.getTag()==FixTags.ITEM.getId()){
				lastpv=new NameValue(fv.getValue());
				values.add(lastpv);
			}
			else if(fv.getTag()==FixTags.ATTRIBUTES.getId()){
				lastpv=new OptionList(fv.getValue());
				flags.add(lastpv);
			}
			else if(fv.getTag()==FixTags.CATEGORY.getId()){
				lastpv=new TypedPair(fv.getValue());
				groups.add(lastpv);
			}
			else if(lastpv==null)
				continue;
			else if(fv.getTag()==FixTags.TEXT.getId())
				lastpv.setValue(fv.getValue());
			else if(fv.getTag()==FixTags.TYPE.getId() && (lastpv instanceof TypedPair))
			{
				TypedPair spv=(TypedPair)lastpv;
				spv.setType(DataMode.fromString(fv.getValue()));
			}
			else if(fv.getTag()==FixTags.OPTIONS.getId() && (lastpv instanceof OptionList)){
				OptionList tv=(OptionList)lastpv;
				tv.parse(fv.getValue());
			}
		}
		//---
		dt.update(values,flags,groups);
		return dt;
	}
}
