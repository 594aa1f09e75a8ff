/*
 * Activity that shows one ActivityFragment in the single_fragment layout, or replaces itself with
 * MultiFragmentActivity when the global FragmentMode is multi. On a fresh start it gets the
 * fragment from the subclass, registers it under two tags and adds it to the holder. After
 * recreation it reuses the first fragment the manager already holds. Dialog creation and
 * preparation go to that fragment before the activity's own handling.
 */
package atws.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import utils.Logger;

import account2.Control;

import atws.app.R;
import atws.shared.activity.base.PageType;

import java.util.List;

/**
 * {@link BaseFragmentActivity} implementation which hosts a single fragment.
 */
public abstract class SingleFragmentActivity<T extends PageType> extends BaseFragmentActivity<T> {

    /**
     * Stays null in multi mode, and after a restore whose first fragment is not an
     * ActivityFragment; the dialog methods below read it.
     */
    private ActivityFragment fragment;

    protected ActivityFragment getFragment() {
        return fragment;
    }

    protected abstract ActivityFragment createFragment();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.single_fragment);

        boolean isMultiMode = FragmentMode.isMultiFragmentMode();
        // In multi mode this activity starts MultiFragmentActivity and finishes itself without
        // creating a fragment.
        if (isMultiMode) {
            Logger.log("cfg change -> switch to multi fragment mode", true);
            // Configuration changed, need to switch to multi mode activity;
            final Intent newActivity = new Intent();
            newActivity.setClass(SingleFragmentActivity.this, MultiFragmentActivity.class);
            startActivity(newActivity);
            finish();
        } else {
            if (Control.isRelaxedMode()) {
                Logger.debug(" savedInstanceState: " + savedInstanceState);
            }
            // Fragments are created only on a fresh start; on recreation the fragment manager
            // restores them, so adding another would duplicate it.
            if (savedInstanceState == null) {
                fragment = createFragment();
                // The fragment must be assigned before these calls, because addFragmentWithTag
                // reads the field.
                addFragmentWithTag("atws.intent.counter");
                addFragmentWithTag("atws.intent.counter.delegate");
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, fragment.getFragment()).commit();
            } else {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (Control.isRelaxedMode()) {
                    Logger.debug(" fragments: " + fragments);
                }
                if (fragments != null && !fragments.isEmpty()) {
                    // The first fragment held by the manager is taken as the hosted one.
                    Fragment f = fragments.get(0);
                    if (f instanceof ActivityFragment) {
                        fragment = (ActivityFragment) f;
                    }
                }
            }
        }
    }

    private void addFragmentWithTag(String fragmentTag) {
        addFragment(fragmentTag, fragment.getFragment());
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The fragment gets the first chance; null falls back to the activity's own dialog
        // creation.
        Dialog dialog = getFragment().createDialog(id, args);
        return dialog == null ? super.onCreateDialog(id, args) : dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // The fragment prepares the dialog before the default preparation runs.
        getFragment().prepareDialog(id, dialog, args);
        super.onPrepareDialog(id, dialog, args);
    }
}
