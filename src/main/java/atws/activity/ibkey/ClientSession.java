package atws.activity.ibkey;

/**
 * Lets only the characters of a phone number into the field: digits, '+', spaces, '-' and
 * parentheses.
 */
public class ClientSession extends CharInputFilter {

    @Override
    protected boolean accepts(char c) {
        return Character.isDigit(c) || c == '+' || c == ' ' || c == '-' || c == '(' || c == ')';
    }
}
