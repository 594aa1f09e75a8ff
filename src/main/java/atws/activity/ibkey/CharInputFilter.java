package atws.activity.ibkey;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only printable ASCII characters into a password or PIN field (no spaces or control
 * characters, nothing the server's form cannot carry).
 */
public class CharInputFilter implements InputFilter {

    protected boolean accepts(char c) {
        return c > ' ' && c < 0x7f;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (accepts(c)) {
                if (kept != null) {
                    kept.append(c);
                }
            } else if (kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            }
        }
        return kept;
    }
}
