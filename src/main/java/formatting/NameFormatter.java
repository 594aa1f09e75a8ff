package formatting;

import format.Formatter;

/**
 * Display names of codes (such as exchanges) from a "code=name;..." source; a code the source does
 * not name is asked of the parent settings, else it shows as the given default.
 */
public class NameFormatter extends Formatter {
    public NameFormatter(Formatter parent, String source) {
        super(parent, source);
    }

    /** The name of the code; with the plain default (NameFormats.DEFAULT) an unnamed code shows as itself. */
    public String format(String code, String fallback) {
        return formatText(code, fallback != null ? fallback : code);
    }
}
