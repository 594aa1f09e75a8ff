/*
 * Reads a grouped contract section from a response. Three labels, a group label and up to three
 * group lists come from fixed fields, and the body is split into repeated records, each wrapped as
 * a ContractDescription. Group lists come from group-separated strings in which one entry may
 * carry a ";true" marker that makes it the default.
 */
package contract;

import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

import java.util.ArrayList;
import java.util.List;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.MessageParser;
import messages.Separators;
import messages.fix.FixTags;

public class TypeGroupSection {

	/**
	 * The single field id handed to MessageParser.parse when splitting the body into records.
	 */
	private static final int[] fieldIds = new int[]{FixTags.TYPE_ID.id()};

	private final ObjectList items = new ObjectList();

	private final String primaryLabel;
	private final String secondaryLabel;
	private final String tertiaryLabel;
	private final ValueList<String> firstGroup;
	private final ValueList<String> secondGroup;
	private final ValueList<String> thirdGroup;
	private final String groupLabel;


	public TypeGroupSection(FeaturesMessage message) {
		FixFields section = message.getFields();
		primaryLabel = FixTags.TITLE.get(section);
		secondaryLabel = FixTags.EXCHANGE.get(section);
		tertiaryLabel = FixTags.DESCRIPTION.get(section);
		// A group is null when its field is empty or missing, because parseGroups returns null
		// then.
		firstGroup = parseGroups(FixTags.FIRST_GROUPS.get(section));
		secondGroup = parseGroups(FixTags.SECOND_GROUPS.get(section));
		thirdGroup = parseGroups(FixTags.THIRD_GROUPS.get(section));
		groupLabel = FixTags.GROUP_LABEL.get(section);
		
		ObjectList list = MessageParser.parse(fieldIds, message.getBody());

		for (int i = 0, limit = list.size(); i < limit; i++) {
			FixFields group = (FixFields) list.get(i);
			// Each parsed record must be a FixFields, or the cast fails.
			items.add(new ContractDescription(group));
		}
	}

	public ObjectList getItems() {
		return items;
	}

    public String getGroupLabel() {
		return groupLabel;
	}

	public ValueList<String> getFirstGroup() {
		return firstGroup;
	}

	public ValueList<String> getSecondGroup() {
		return secondGroup;
	}

	public ValueList<String> getThirdGroup() {
		return thirdGroup;
	}

	public int getItemCount() {
		return items.size();
	}

	public ContractDescription getFirstItem() {
		// Assumes at least one item; check getItemCount first.
		return (ContractDescription) items.get(0);
	}

    /**
     * Parses groups separated by the group separator; a group written as "name;true" becomes the default one.
     */
    public static ValueList<String> parseGroups(String value) {
        // For example, "A" and "B;true" joined by the group separator give values [A, B] with
        // default B. A second ";true" is logged and ignored, so the first default stays. A
        // modifier other than "true" is logged and sets no default. The name is always kept in the
        // values, and empty input returns null, not an empty list.
        ValueList<String> stringValueList = null;
        if (!Logger.isEmpty(value)) {
            List<String> groups = new ArrayList<String>(2);
            String defaultGroup = null;
            List<String> groupParts = MessageBuilder.splitToList(value, Separators.GROUP_SEPARATOR);
            for (String groupPart : groupParts) {
                List<String> defaultParts = MessageBuilder.splitToList(groupPart, ";");
                if (!Logger.isEmptyList(defaultParts)) {
                    groups.add(defaultParts.get(0));
                    if (defaultParts.size() > 1) {
                        if (defaultGroup == null) {
                            String defaultValue = defaultParts.get(1);
                            if (!Logger.equalStrings(defaultValue, "true")) {
                                Logger.warning(String.format("TypeGroupSection.parseStringValues: default value modifier '%s' is unexpected in '%s'", defaultParts.get(1), value));
                            } else {
                                defaultGroup = defaultParts.get(0);
                            }
                        } else {
                            Logger.warning(String.format("TypeGroupSection.parseStringValues: more than one default values in '%s'", value));
                        }
                    }
                }
            }
            stringValueList = new ValueList<String>(groups, defaultGroup);
        }

		return stringValueList;
	}

	public static class ValueList<T> {
		private final List<T> values;
		private final T defaultValue;

		/**
		 * Copies the given list, so later changes to the caller's list do not reach it; getValues
		 * hands out this copy itself, and callers can change it.
		 */
		public ValueList(List<T> values, T defaultValue) {
			this.values = new ArrayList<T>();
			this.values.addAll(values);
			this.defaultValue = defaultValue;
		}

		public ValueList(List<T> values) {
			this(values, null);
		}

		public List<T> getValues() {
			return values;
		}

		public T getDefaultValue() {
			return defaultValue;
		}
	}
}
