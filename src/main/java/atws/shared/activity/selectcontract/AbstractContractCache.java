/*
 * Keeps a per-instance Hashtable of CacheEntry objects keyed by request strings joined with
 * joinKey, plus static helpers that turn server error text into user messages and group contract
 * descriptions into ContractLabel lists by group name. Subclasses store strike lists and grouped
 * contract results with putCacheEntry, read them back with getCacheEntry, and call isSpecialType
 * before storing so the map is emptied once it exceeds 100 entries. copyTo makes a copy share the
 * same map object, so entries written through either instance are seen by both.
 */
package atws.shared.activity.selectcontract;

import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

import atws.shared.AppResources;
import atws.shared.i18n.Localizer;

import java.util.Hashtable;

import contract.AbstractContract;
import contract.ContractDescription;
import contract.ContractRequestBuilder;

/**
 * Base class that caches contract load results.
 */
public abstract class AbstractContractCache extends AbstractContract {
    /**
     * Keys come from joinKey; each value holds the strike lists and per-filter grouped results for
     * one request.
     */
    private Hashtable<String, CacheEntry> cacheMap = new Hashtable<>();

    @Override
    protected void onStep(int step) {
        // Progress steps are ignored.
    }

    /**
     * Looks up a previously cached response for the provided request identity.
     */
    protected CacheEntry getCacheEntry(ContractRequestBuilder request) {
        // When isNoType is true the key is the payload's text (an empty string when there is no
        // payload) joined with option 7; otherwise it is the request id joined with option 1, e.g.
        // id "SYM" and option 1 "EXP" give "SYM_EXP".
        String key = isNoType()
                ? joinKey(request.getPayload() != null ? request.getPayload().toString() : "",
                request.getOption7())
                : joinKey(request.getRequestId(), request.getOption1());
        return cacheMap.get(key);
    }

    /**
     * Stores under joinKey(requestId, expiry), replacing any entry already held for that key.
     */
    protected void putCacheEntry(String requestId, String expiry, CacheEntry entry) {
        cacheMap.put(joinKey(requestId, expiry), entry);
    }

    protected void removeCacheEntry(String requestId, String expiry) {
        cacheMap.remove(joinKey(requestId, expiry));
    }

    /**
     * Clears the cache once it holds more than 100 entries.
     */
    protected void isSpecialType() {
        // Strictly more than 100: at 100 entries nothing happens, at 101 the whole map is dropped
        // rather than trimmed.
        if (cacheMap.size() > 100) {
            clearCache();
        }
    }

    protected void clearCache() {
        cacheMap.clear();
    }

    /**
     * Maps a server error text to a user message.
     */
    protected static String buildSuffix(String value) {
        // Only these two exact texts map to the generic message; any other text, null included, is
        // formatted into the second message.
        return "No symbol found".equals(value) || "No Contracts found".equals(value)
                ? Localizer.getString(AppResources.StringRes.QUOTES_MSG_1)
                : Localizer.formatString(AppResources.StringRes.QUOTES_MSG_2, value);
    }

    /**
     * Builds a fresh table on each call; every element of details must be a ContractDescription or
     * the cast fails, and labels keep the order of details within each group.
     */
    protected static Hashtable<String, ObjectList> groupByExchange(ObjectList details) {
        Hashtable<String, ObjectList> table = new Hashtable<>();
        for (int i = 0; i < details.size(); i++) {
            ContractDescription contractDetails = (ContractDescription) details.get(i);
            String exchange = contractDetails.getGroupName();
            // A null group name is grouped under the empty string because Hashtable rejects null
            // keys.
            if (exchange == null) {
                exchange = "";
            }

            ObjectList values = table.get(exchange);
            if (values == null) {
                values = new ObjectList();
                table.put(exchange, values);
            }
            values.add(new ContractLabel(contractDetails));
        }
        return table;
    }

    /**
     * Null parts are skipped and an underscore is written only when the key built so far is not
     * empty, so joinKey("A", null, "B") gives "A_B" and all-null parts give an empty key.
     */
    protected static String joinKey(String... parts) {
        String key = "";
        for (String part : parts) {
            if (part != null) {
                if (!Logger.isEmpty(key)) key += "_";
                key += part;
            }
        }
        return key;
    }

    /**
     * Display label wrapper for a contract description.
     */
    public static class ContractLabel {
        private ContractDescription details;

        public ContractDescription getDetails() {
            return details;
        }

        public ContractLabel(ContractDescription details) {
            this.details = details;
        }

        @Override
        public String toString() {
            String label;

            // Without details the label is the localized no-data text.
            if (details == null) {
                label = Localizer.getString(AppResources.StringRes.NO_DATA);
            } else {
                String primary = details.getTitle();
                label = details.getSubtitle();
                // Title and subtitle are joined with a space; either one alone is used as is, e.g.
                // title "X" with an empty subtitle gives "X".
                if (!Logger.isEmpty(primary)) {
                    label = Logger.isEmpty(label) ? primary : MessageBuilder.concat(primary, " ", label);
                }

                // Labels for descriptions that carry a conid are passed through
                // MessageBuilder.decorate.
                if (Logger.isNotEmpty(details.getConid())) {
                    label = MessageBuilder.decorate(label);
                }
            }
            return label;
        }
    }

    protected void copyTo(AbstractContractCache copy) {
        super.copyTo(copy);
        // Assigns the reference, not a copy, so both instances read and write one map.
        copy.cacheMap = cacheMap;
    }

    /**
     * Cached strike data for a single symbol/expiry combination.
     */
    protected static class CacheEntry {
        /**
         * Raw response text per filter key, as written by putValue.
         */
        private Hashtable<String, String> valueMap = new Hashtable<>();
        private ObjectList calls;
        private ObjectList puts;
        /**
         * Maps a filter key to grouped contract lists; created on the first putExpiryCache, so the
         * getters return null until then.
         */
        private Hashtable<String, Hashtable<String, ObjectList>> expiryCache;

        public CacheEntry(ObjectList calls, ObjectList puts) {
            this.calls = calls;
            this.puts = puts;
        }

        public void putValue(String key, String value) {
            // Entries with an empty key or value are dropped instead of stored.
            if (Logger.isNotEmpty(key) && Logger.isNotEmpty(value)) {
                valueMap.put(key, value);
            }
        }

        public String getValue(String key) {
            return Logger.isNotEmpty(key) ? valueMap.get(key) : null;
        }

        public ObjectList getCalls() {
            return calls;
        }

        public ObjectList getPuts() {
            return puts;
        }

        public Hashtable<String, ObjectList> getExpiryCache(String rightType) {
            return expiryCache == null ? null : expiryCache.get(rightType);
        }

        public Object removeExpiryCache(String rightType) {
            return expiryCache == null ? null : expiryCache.remove(rightType);
        }

        public void putExpiryCache(String rightType, Hashtable<String, ObjectList> strikes) {
            if (expiryCache == null) {
                expiryCache = new Hashtable<>();
            }
            expiryCache.put(rightType, strikes);
        }
    }
}
