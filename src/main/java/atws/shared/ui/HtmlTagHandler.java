package atws.shared.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler of the app's HTML texts: a list item ("li") starts a new line with a bullet; other
 * tags that Html does not know are left out.
 */
public class HtmlTagHandler implements Html.TagHandler {

    public static Html.TagHandler create(Context context) {
        return new HtmlTagHandler();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening && "li".equalsIgnoreCase(tag)) {
            output.append(output.length() > 0 ? "\n\u2022 " : "\u2022 ");
        }
    }
}
