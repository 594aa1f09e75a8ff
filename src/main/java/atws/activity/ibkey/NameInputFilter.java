package atws.activity.ibkey;

/**
 * Lets only the characters of a user name into the field: letters, digits, '.', '_' and '-'.
 */
public class NameInputFilter extends CharInputFilter {

    @Override
    protected boolean accepts(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-';
    }
}
