/*
 * Owns the FYI intros and the feed items built from them. Construction hands the intros to user
 * storage, moves each intro's state forward, turns the displayable ones into items with resolved
 * text, and saves. Later calls mark intros read, scheduled or removed, then save. save does
 * nothing without user storage, while construction throws in that case.
 */
package atws.shared.fyiintro;

import utils.Logger;

import atws.shared.app.AppState;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;

import feed.core.list.items.IntroItem;

import settings.intro.BaseIntroManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.connection.util.Predicate;

public class FyiIntroStore extends BaseIntroManager {

    private final FyiIntroList intros = new FyiIntroList();
    /**
     * Runs after intros is set, because field initializers run in order; the storage exception it
     * can throw is why the constructor declares it.
     */
    private final List<IntroItem> items = buildItems();

    public FyiIntroStore() throws UserPersistentStorage.NoUserPersistentStorageException {
    }

    private List<IntroItem> buildItems() throws UserPersistentStorage.NoUserPersistentStorageException {
        UserPersistentStorage.requireInstance().setFyiIntroItems(intros);
        List<IntroItem> introItems = new ArrayList<>(intros.size());
        String userState = AppPersistentSettings.instance.getUserState();
        boolean isNewUser = Logger.isNotBlank((CharSequence) userState)
                && userState.equals(AppState.UserType.NEW_USER.name());
        for (FyiIntroDescriptor intro : intros) {
            switch (intro.getState()) {
                case STATE_INITIAL:
                    // Only an intro still in its first state is opened up; one already showable is
                    // instead checked for an ended window.
                    intro.markCanBeShown(isNewUser);
                    break;
                case STATE_CAN_BE_SHOWN:
                    intro.updateState();
                    break;
                default:
                    break;
            }
            if (intro.isDisplayable()) {
                intro.scheduleDisplay();
            }
            // Checked again because scheduleDisplay may have just set the time: with initialDelay
            // 0 the item is listed now, with a positive delay it is left out of this build.
            if (intro.isDisplayable()) {
                IntroItem item = new FyiIntroItem(intro.getId(), new Date(System.currentTimeMillis()),
                        StringResources.getString(intro.getTitleId()),
                        StringResources.getString(intro.getDescriptionId()), intro.getAppState());
                if (intro.isRead()) {
                    item.setRead(true);
                }
                introItems.add(item);
            }
        }
        save();
        return introItems;
    }

    @Override
    protected List<IntroItem> getItems() {
        return items;
    }

    @Override
    public boolean onItemShown(String id) {
        for (FyiIntroDescriptor descriptor : intros) {
            if (descriptor.getId().equals(id)) {
                descriptor.setRead(true);
            }
        }
        save();
        return super.onItemShown(id);
    }

    public void save() {
        ActivityTracker persistentStorage = UserPersistentStorage.getInstance();
        if (persistentStorage != null) {
            persistentStorage.saveFyiIntro(intros);
        }
    }

    public void removeItems(String id) {
        // Walks backwards so that removing an item does not shift the items still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            IntroItem item = items.get(i);
            if (item.getId().equals(id)) {
                items.remove(item);
            }
        }
        save();
    }

    public void updateIntros(Predicate<FyiIntroDescriptor, Boolean> update) {
        // Stops at the first intro the predicate reports as changed, so later intros are not
        // passed to it; saves only in that case.
        boolean touched = false;
        for (FyiIntroDescriptor intro : intros) {
            if (update.test(intro).booleanValue()) {
                touched = true;
                break;
            }
        }
        if (touched) {
            save();
        }
    }

    public void clear() {
        intros.clear();
        save();
    }

    public void markForDisplay(String id) {
        // Callers may pass the id with or without the suffix; a display time of now passes
        // isDisplayable's time test at once.
        id = FyiIntroDescriptor.addSuffix(id);
        for (FyiIntroDescriptor intro : intros) {
            if (intro.getId().equals(id)) {
                intro.setState(FyiIntroDescriptor.State.STATE_CAN_BE_SHOWN);
                intro.setInitialDisplayTime(System.currentTimeMillis());
            }
        }
        save();
    }
}
