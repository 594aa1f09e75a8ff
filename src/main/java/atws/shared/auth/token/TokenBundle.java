package atws.shared.auth.token;

import com.connection.auth2.TokenMap;

/**
 * Tokens to keep, and who is told once they are kept (with the tokens kept, or with the bundle's own when it was
 * incomplete and nothing was kept).
 */
public class TokenBundle {

    /**
     * Told the tokens once the bundle is done.
     */
    public interface Callback {
        void onFinished(TokenMap tokens);
    }

    private final TokenMap m_tokens;
    private final Callback m_callback;

    public TokenBundle(TokenMap tokens, Callback callback) {
        m_tokens = tokens;
        m_callback = callback;
    }

    public TokenMap getTokens() {
        return m_tokens;
    }

    public void finish(TokenMap tokens) {
        if (m_callback != null) {
            m_callback.onFinished(tokens);
        }
    }
}
