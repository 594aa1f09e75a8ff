/*
 * Splits a string on delimiter chars, one token per nextToken call, and returns null once the
 * input is used up.
 */
package com.connection.util;

public class DelimitedTokenizer {

    private final String input;
    private final char[] delimiters;
    private int position = -1;

    public DelimitedTokenizer(String input, String delimiters) {
        this.input = input;
        this.delimiters = delimiters.toCharArray();
    }

    private int findNextPosition() {
        int toRet = -1;
        // Delimiters are tried in array order and the first one found wins, not the nearest: with
        // ",;" and "a;b,c" the first token is "a;b". Empty input yields one "" and then null.
        if (position != input.length()) {
            for (int i = 0; i < delimiters.length; i++) {
                char delimiter = delimiters[i];
                toRet = input.indexOf(delimiter, position + 1);
                if (toRet != -1) {
                    break;
                }
            }
            if (toRet == -1) {
                toRet = input.length();
            }
        }
        return toRet;

    }

    public String nextToken() {
        int begin = position + 1;
        position = findNextPosition();
        return position == -1 ? null : input.substring(begin, position);
    }

}
