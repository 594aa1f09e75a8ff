package settings.intro;

import feed.core.list.items.IntroItem;

import java.util.List;

/**
 * The intros a feed list shows, and which of them the user has seen.
 */
public abstract class BaseIntroManager {

    protected abstract List<IntroItem> getItems();

    /**
     * Marks the intro read; false when no intro has the id.
     */
    public boolean onItemShown(String id) {
        boolean found = false;
        for (IntroItem item : getItems()) {
            if (item.getId().equals(id)) {
                item.setRead(true);
                found = true;
            }
        }
        return found;
    }
}
