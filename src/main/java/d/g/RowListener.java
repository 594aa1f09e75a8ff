package d.g;

import account2.SessionListener;

/**
 * A row told of its record's events.
 */
public interface RowListener extends SessionListener {
}
