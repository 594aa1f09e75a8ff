package feed.events.cloud;

/**
 * Base for bucket listing parsers; holds the element names of a listing response.
 */
public abstract class ListingParser {
    private static ListingObserver observer;
    /**
     * Element names of a bucket listing: the root, each object entry, and its key.
     */
    protected static final String[] TAGS = new String[]{"ListBucketResult", "Contents", "Key"};
    public static interface ListingObserver {
    }

    /**
     * observer is static, so one setObserver call replaces it for every parser.
     */
    protected static void setObserver(ListingObserver listener) {
        observer = listener;
    }
}
