/*
 * Collects watchlist pages from settings XML by following a fixed nesting of elements: `Settings`,
 * then `Watchlists`, then `WList`, then `row`. One boolean per level records the path taken, and
 * `currentWlist` gathers the rows of the open list until its end tag adds it to the result.
 */
package atws.shared.activity.watchlistsync;

import utils.Logger;

import atws.shared.activity.quotes.QuotePage;
import atws.shared.persistent.PersistentQuotesPage;

import contract.ContractId;
import contract.SecType;

import data.contract.ContractDetails;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WatchlistXmlHandler extends DefaultHandler {

    private Vector<PersistentQuotesPage> watchlists = new Vector<>();
    private PersistentQuotesPage currentWlist;
    private boolean inSettings;
    private boolean inWatchlists;
    private boolean inWlist;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Each level only looks for its next expected local name, at any depth; other elements
        // neither match nor change the state.
        if (!inSettings) {
            if (Logger.equal("Settings", localName)) {
                inSettings = true;
            }
        } else if (!inWatchlists) {
            if (Logger.equal("Watchlists", localName)) {
                inWatchlists = true;
            }
        } else if (!inWlist) {
            if (Logger.equal("WList", localName)) {
                String wlistName = attributes.getValue("name");
                // A `WList` without a non-empty name never opens, so its rows are ignored and the
                // page is not created.
                if (Logger.isNotEmpty((CharSequence) wlistName)) {
                    inWlist = true;
                    currentWlist = new PersistentQuotesPage(new QuotePage(wlistName, false, false));
                }
            }
        } else if (currentWlist != null) {
            if (Logger.equal("row", localName)) {
                String conidEx = attributes.getValue("conidEx");
                String conidEx2 = attributes.getValue("conidEx2");
                // A non-empty `conidEx2` takes precedence over `conidEx`. A combo contract gets
                // the BAG security type regardless of the `secType` attribute.
                ContractId contractId = new ContractId(!Logger.isNotEmpty((CharSequence) conidEx2) ? conidEx : conidEx2);

                String secType = contractId.isCombo() ? SecType.BAG.getCode() : attributes.getValue("secType");
                ContractDetails quote = new ContractDetails(contractId);
                quote.setSecType(secType);

                currentWlist.getQuotes().add(quote);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only the end tag of the open level is matched, so closing a `row` changes nothing, and
        // closing a `WList` adds its page to the result.
        if (inWlist) {
            if (Logger.equal("WList", localName)) {
                inWlist = false;
                watchlists.add(currentWlist);
                currentWlist = null;
            }
        } else if (inWatchlists) {
            if (Logger.equal("Watchlists", localName)) {
                inWatchlists = false;
            }
        } else if (inSettings) {
            if (Logger.equal("Settings", localName)) {
                inSettings = false;
            }
        }
    }

    public Vector<PersistentQuotesPage> getWatchlists() {
        return watchlists;
    }
}
