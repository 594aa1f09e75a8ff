/*
 * Holds one entry of a page config list: a display name, its kind, an optional action, a mutable
 * value, an enabled flag and an id. ItemType's predicates decide how an entry behaves, and
 * getLayout returns the same layout for all five kinds. The id is checked once in the constructor.
 */
package atws.shared.activity.pageconfig;

import utils.Logger;

import atws.shared.AppResources;

/**
 * One item of a page config: its name, type, action, value and id.
 */
public class PageConfigContext<T> {

    public enum ItemType {
        ACTION,
        ACTION_DO_NOT_DISMISS,
        TEXT_FIELD,
        CHECK_BOX,
        CHECK_BOX_DISMISS;

        /**
         * The same layout resource is shared by all five constants.
         */
        private final int layout = AppResources.LayoutRes.page_config_item;

        public int getLayout() {
            return layout;
        }

        public boolean isActionLike() {
            // TEXT_FIELD counts as action-like alongside the two action kinds, while checkbox
            // kinds never do.
            return this == ACTION || this == ACTION_DO_NOT_DISMISS || this == TEXT_FIELD;
        }

        public boolean isDismissing() {
            // ACTION_DO_NOT_DISMISS and CHECK_BOX are the two kinds that return false here.
            return this == ACTION || this == TEXT_FIELD || this == CHECK_BOX_DISMISS;
        }

        public boolean isCheckBox() {
            return this == CHECK_BOX || this == CHECK_BOX_DISMISS;
        }
    }

    private final String name;
    private final ItemType type;
    private final Runnable action;
    /**
     * The only mutable field, so the value can change after construction, for example a checkbox
     * state.
     */
    private T value;
    private final boolean enabled;
    private final String id;

    public String getName() {
        return name;
    }

    public ItemType getType() {
        return type;
    }

    public Runnable getAction() {
        return action;
    }

    public T getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getId() {
        return id;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public PageConfigContext(String name, ItemType type, Runnable action,
                             T value, String id) {
        // Entries built through this constructor are always enabled.
        this(name, type, action, value, true, id);
    }

    public PageConfigContext(String name, ItemType type, Runnable action,
                             T value, boolean enabled, String id) {
        this.name = name;
        this.type = type;
        this.action = action;
        this.value = value;
        this.enabled = enabled;
        // An empty id is logged with the item name and stored as the literal "NULL".
        if (Logger.isEmpty(id)) {
            Logger.logError("Trying to create PageConfigContext in " + name + " with no id!");
            this.id = "NULL";
        } else {
            this.id = id;
        }
    }
}
