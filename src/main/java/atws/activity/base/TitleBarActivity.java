package atws.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import atws.shared.activity.base.PageType;
import atws.shared.ui.table.RowAdapter;

/**
 * A screen of one table under its title bar: the table is a RecyclerView found by its id, its rows
 * come from the subclass's adapter. The subclass builds its content in onCreateActivity; a saved
 * state is handed back to restoreState, and onResumeView runs each time the screen shows.
 */
public abstract class TitleBarActivity<T extends PageType> extends BaseActivity<T> {

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    protected abstract int getRecyclerViewId();

    protected abstract RowAdapter getTableAdapter();

    /**
     * False where the screen's own header takes the title bar's place.
     */
    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * The title bar layout.
     */
    protected int getLayoutId() {
        return super.getTitleLayoutId();
    }

    @Override
    protected int getTitleLayoutId() {
        return getLayoutId();
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) findViewById(getRecyclerViewId());
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        onCreateActivity(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    protected void restoreState(Bundle bundle) {
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        onResumeView();
    }

    protected void onResumeView() {
    }

    /**
     * The table's data changed: the subclass redraws it.
     */
    protected void onDataChanged() {
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A message for the table screen (its type, and its name and text): the text is shown.
     */
    protected void handleMessage(String messageType, app.parse.NameValue message) {
        if (message != null && message.getValue() != null) {
            showToast(message.getValue());
        }
    }
}
