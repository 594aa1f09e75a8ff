/*
 * Wraps one QuoteItem as an Android Parcelable so a picked contract can travel between components.
 * Every field-based constructor ends in the QuoteItem one, and one of them takes the exchange from
 * the conid string when none is given. Parceling writes the item's serialized string and the
 * private Parcel constructor rebuilds it with QuoteItem(String), so those two must stay in step. A
 * SymbolInfo view is built on first request from the item's fields and kept afterwards.
 */
package atws.shared.activity.selectcontract;

import android.os.Parcel;
import android.os.Parcelable;

import utils.Logger;

import contract.ContractId;
import contract.SymbolInfo;

import data.contract.ContractDetails;

import model.quote.QuoteItem;

/**
 * Represents a single contract selected from a list.
 */
public class ContractSelectedParcelable implements Parcelable {
    /**
     * Android reads this public static field to rebuild instances; it delegates to the private
     * Parcel constructor.
     */
    public static final Creator<ContractSelectedParcelable> CREATOR = new Creator<ContractSelectedParcelable>() {
        @Override
        public ContractSelectedParcelable createFromParcel(Parcel in) {
            return new ContractSelectedParcelable(in);
        }

        @Override
        public ContractSelectedParcelable[] newArray(int size) {
            return new ContractSelectedParcelable[size];
        }
    };

    /**
     * Backs every getter; getQuote and getContractDetails return this same object typed as
     * ContractDetails.
     */
    private QuoteItem quoteItem;

    /**
     * Contract built lazily from the quote item
     */
    private SymbolInfo contract;

    public QuoteItem getQuoteItem() {
        return quoteItem;
    }

    public ContractId getDetails() {
        return quoteItem.getContractId();
    }

    private ContractSelectedParcelable(Parcel in) {
        // Reads the one string that writeToParcel writes.
        quoteItem = new QuoteItem(in.readString());
    }

    public ContractSelectedParcelable(
            String displayKey,
            String type,
            String secExchange,
            String multiplier,
            String label,
            String label2,
            String symbol,
            String upproviderIds,
            String conids) {
        // Leaves the closing and opening exchanges and the call/put value null.
        this(displayKey, type, secExchange, multiplier, label, label2, symbol, upproviderIds, null, null, conids, null);
    }

    /**
     * A contract named by its key first, its label third (the orders list hands an order's description there; the
     * combo screens hand none); the exchange fifth, else its ConidEx's.
     */
    public ContractSelectedParcelable(
            String displayKey,
            String type,
            String label,
            String multiplier,
            String secExchange,
            String label2,
            String symbol,
            String upproviderIds,
            String closingExchanges,
            String openingExchanges,
            String conids) {
        // An explicit exchange is used as is; only when it is null and conids is set is it taken
        // from conids.
        this(displayKey, type, secExchange != null || conids == null ? secExchange : ContractId.extractExchange(conids), multiplier,
                label, label2, symbol, upproviderIds, closingExchanges, openingExchanges, conids, null);
    }

    public ContractSelectedParcelable(
            String displayKey,
            String type,
            String secExchange,
            String multiplier,
            String label,
            String label1,
            String symbol,
            String upproviderIds,
            String closingExchanges,
            String openingExchanges,
            String conids,
            String callPut) {
        this(new QuoteItem(displayKey, type, secExchange, multiplier, label, label1,
                symbol, upproviderIds, closingExchanges, openingExchanges, conids, callPut));
    }

    public ContractSelectedParcelable(QuoteItem quoteItem) {
        this.quoteItem = quoteItem;
    }

    /** A watchlist entry picked from its page. */
    public ContractSelectedParcelable(ContractDetails contract) {
        // An object that already is a QuoteItem is reused rather than wrapped.
        this(contract instanceof QuoteItem ? (QuoteItem) contract : new QuoteItem(contract));
    }

    public ContractSelectedParcelable(ContractId contractId) {
        this(new ContractDetails(contractId));
    }

    /** The picked contract as a watchlist names it. */
    public ContractDetails getQuote() {
        return quoteItem;
    }

    public ContractDetails getContractDetails() {
        return quoteItem;
    }

    /** The key (ConidEx) of the picked contract's record. */
    public String getContractKey() {
        return quoteItem.getConidEx();
    }

    /** The picked contract's ConidEx (its record's key). */
    public String toConidEx() {
        return getContractKey();
    }

    public SymbolInfo getSymbolInfo() {
        return getContract();
    }

    public String getSymbol() {
        return quoteItem.getSymbol();
    }

    public SymbolInfo getContract() {
        // Built once; later calls return the same object even if the quote item has changed since.
        if (contract == null && quoteItem != null) {
            String symbol = quoteItem.getDisplaySymbol();
            // The display symbol is used unless it is empty, then the base symbol.
            if (!Logger.isNotEmpty(symbol)) {
                symbol = quoteItem.getBaseSymbol();
            }
            this.contract = new SymbolInfo(symbol, quoteItem.getLabel(), quoteItem.getSecondaryLabel(), quoteItem.getExchange(),
                    quoteItem.getSecType(), quoteItem.getDescription(), null, null, quoteItem.getContractId());
        }
        return contract;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the serialized quote item is written; the cached SymbolInfo is rebuilt on demand
        // after unparceling.
        dest.writeString(quoteItem.serialize());
    }

    @Override
    public String toString() {
        return "ContractSelectedParcelable[" + "quoteItem=" + quoteItem + ']';
    }
}
