/*
 * Holds a nullable Character field value, written as a single character. Nothing is written when
 * the value is null.
 */
package messages.fix;

import messages.FixFields;

public class CharTag extends FixTag {
    private final Character value;

    public Character getValue() {
        return value;
    }

    public CharTag(FixTags.Definition definition, Character val) {
        super(definition);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendCharacter(text, value);
    }

    @Override
    protected String valueToString() {
        return value.toString();
    }

    /**
     * The field must be present to be read as a char; when its string is absent, the result is
     * null.
     */
    public static Character parse(FixFields fields, int to) {
        return fields.getString(to) == null ? null : new Character(fields.getChar(to));
    }
}
