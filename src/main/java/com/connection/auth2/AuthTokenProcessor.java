package com.connection.auth2;

/**
 * The second factor choice of a login (the tokens the server offers): the user's choice, or a token named in the
 * answer, is handed to the selection.
 */
public class AuthTokenProcessor extends TokenChallengeRequest {

    private final TokenSelection m_selection;

    public AuthTokenProcessor(String context, TokenSelection selection) {
        super(context, selection.getTokens());
        m_selection = selection;
    }

    public void selectToken(AuthToken token) {
        m_selection.onSelected(token);
    }

    /**
     * The answer names the token chosen; a name the server did not offer is unexpected.
     */
    @Override
    public void onResponse(String response) {
        for (AuthToken token : getSecondFactorTokens()) {
            if (token.getName().equals(response)) {
                selectToken(token);
                return;
            }
        }
        m_selection.onUnexpected(response);
    }
}
