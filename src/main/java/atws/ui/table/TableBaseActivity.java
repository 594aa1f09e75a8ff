package atws.ui.table;

import atws.shared.activity.base.PageType;

/**
 * A table screen (TableActivity) as the news list names it.
 */
public abstract class TableBaseActivity<T extends PageType<?>> extends TableActivity<T> {
}
