package common;

/**
 * Text helpers for HTML.
 */
public class HtmlUtils {

    /**
     * The text of an HTML fragment: line breaks and paragraphs become new lines, tags go, entities are decoded.
     */
    public static String toPlainText(String html) {
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n").replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        return text.trim();
    }
}
