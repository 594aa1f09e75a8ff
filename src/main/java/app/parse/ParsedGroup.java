/*
 * Holds one header group parsed by RecordParser: a fixed key, plus a label, value, category and
 * attribute list that can be changed after construction.
 */
package app.parse;

public class ParsedGroup {
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public String getLabel() {
		return label;
	}
	public String getCategory() {
		return category;
	}
	public TagList getAttributes() {
		return attributes;
	}
	public void setLabel(String label) {
		this.label=label;
	}
	public void setValue(String value) {
		this.value=value;
	}
	public void setCategory(String category) {
		this.category=category;
	}
	public void setAttributes(TagList attributes) {
		this.attributes = attributes;
	}
	private final String key;
	private String value;
	private String label;
	private String category;
	private TagList attributes;
	public ParsedGroup(String k) {
		// The key-only form leaves label and value null, sets the category to "All" and starts
		// with an empty TagList.
		this(null, k,null,"All",new TagList());
	}
	public ParsedGroup(String l,String k,String v, String r, TagList a) {
		label=l;
		key=k;
		value=v;
		category=r;
		attributes=a;
	}
}
