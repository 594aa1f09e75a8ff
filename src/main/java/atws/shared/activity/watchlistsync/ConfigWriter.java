package atws.shared.activity.watchlistsync;

import atws.shared.persistent.PersistentQuotesPage;

import data.contract.ContractDetails;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes watchlist pages as the cloud file that WatchlistXmlHandler reads: Settings, Watchlists, a WList each with
 * a row for each quote (its ConidEx and sec type).
 */
public class ConfigWriter {

    public static byte[] write(Vector<PersistentQuotesPage> pages) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Settings><Watchlists>");
        for (PersistentQuotesPage page : pages) {
            sb.append("<WList name=\"").append(escape(page.getName())).append("\">");
            for (ContractDetails quote : page.getQuotes()) {
                sb.append("<row conidEx=\"").append(escape(quote.getKey())).append('"');
                if (quote.getSecType() != null) {
                    sb.append(" secType=\"").append(escape(quote.getSecType())).append('"');
                }
                sb.append("/>");
            }
            sb.append("</WList>");
        }
        return sb.append("</Watchlists></Settings>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
