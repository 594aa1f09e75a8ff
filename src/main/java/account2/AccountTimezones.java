package account2;

import callback.Callback;
import utils.FixGroup;
import utils.Logger;
import utils.ObjectList;
import messages.FeaturesMessage;
import messages.FixGroupParser;
import messages.fix.FixTags;

/**
 * This class provides access to timezones. There would be only one instance of this class that will be created and
 * stored in memory and never be reclaimed.
 */
public class AccountTimezones {
    /**
     * Created lazily. The first check reads without LOCK, so calls after creation take no lock.
     */
    private static volatile AccountTimezones instance;
    private static final Object LOCK = new Object();
    private ObjectList timezones = new ObjectList();

    /**
     * Prevent instantiation of this default constructor by clients through direct instantiation as there would be only
     * one instance of this class.
     */
    private AccountTimezones() {
    }

    /**
     * Only instance of this class that will be created.
     *
     * @return AccountTimezones.
     */
    public static AccountTimezones getInstance() {
        if(instance != null) {
            return instance;
        }
        else {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new AccountTimezones();
                }
            }
            return instance;
        }
    }

    /**
     * Passes the cached timezones to the handler. When nothing is cached yet, the timezones are requested and the
     * response is cached before the handler is notified.
     *
     * @param handler Interface type implemented by class as an callback reference that will be notified of response from
     *                the method called.
     */
    public void load(final MessageHandler handler) {
        // An empty cache counts as not loaded, so an empty response leads to a new request on
        // every load.
        if(!timezones.isEmpty()) {
            if(handler != null) {
                handler.handleMessage(timezones);
            }
        }
        else {
            // Each load made while the cache is empty sends its own request, and every response
            // that arrives overwrites the cache.
            Control.getInstance().sendRequestWithCallback(requests.RequestType.getTimezones(), new Callback() {
                @Override
                public void onResponse(FeaturesMessage aMessage) {
                    Integer tagArray[] = new Integer[]{FixTags.TIMEZONE_GROUP.getNumber()};
                    final FixGroup tzVector = FixGroupParser.parse(aMessage.getPayload(), tagArray).getGroup(new Integer(FixTags.TIMEZONE_GROUP.getNumber()));
                    // The cache is filled before the handler runs, so a load from inside the
                    // handler sees the cached list if it is non-empty.
                    timezones = tzVector;
                    if(handler != null) {
                        handler.handleMessage(tzVector);
                    }
                }

                @Override
                protected void onError(String error) {
                    // Errors go to the handler when there is one, otherwise only to the log.
                    // Nothing is cached, so the next load retries.
                    if(handler != null) {
                        handler.handleText(error);
                    }
                    else {
                        Logger.warning("getting timezones failed due to " + error);
                    }
                }
            });
        }
    }

    /**
     * Clears the cached timezones.
     *
     */
    void clear() {
        // The next load after this sends a fresh request.
        timezones.clear();
    }
}
