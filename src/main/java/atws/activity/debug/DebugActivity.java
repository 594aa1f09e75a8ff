/*
 * Builds a debug screen whose tabbed pager holds three pages: a ping page, a fingerprint/keystore
 * page and an alert page whose OK button opens IbKeyErrorsActivity. onCreateContent fills one
 * fragment list and hands that same list to the pager adapter. The tab strip is then bound to the
 * pager, so each tab label comes from its fragment's toString. getContractView searches that list
 * again for the ping page, so it only works once onCreateContent has run.
 */
package atws.activity.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import atws.activity.base.ActivityMarker;
import atws.activity.base.BaseActivity;
import atws.activity.debug.ibkey.IbKeyErrorsActivity;
import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.menu.DebugController;
import atws.app.R;
import atws.shared.activity.base.ActivityArgs;
import atws.shared.activity.base.ActivityListener;
import atws.shared.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends BaseActivity<DebugController> implements ActivityMarker, ActivityListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        requestTitleWindow();
        setContentView(R.layout.debug_activity);
        new ActivityArgs(this) {
            @Override
            protected int getRequestCode() {
                return -1;
            }
        }.start("Debug");

        // List order is tab order: ping first, fingerprint second, alert third.
        fragments = new ArrayList<Fragment>();
        fragments.add(new DebugPingFragment());
        fragments.add(new DebugFingerprintFragment());

        IbKeyAlertFragment ibKeyAlertFragment = DebugIbKeyAlertFragment.newInstance(
                0,
                StringResources.getString(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}"),
                StringResources.getString(R.string.IB_KEY_ERRORS_SUMMARY, "${keyApp}"),
                IbKeyAlertFragment.warningImage(),
                R.string.OK, 0);
        // Only the positive button does anything; the negative callback is left empty.
        ibKeyAlertFragment.setListener(new IbKeyAlertFragment.IbKeyAlertListener() {
            @Override
            public void onPositive(int id) {
                Intent intent = new Intent(DebugActivity.this, IbKeyErrorsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onNegative(int id) {
            }
        });
        fragments.add(ibKeyAlertFragment);
        viewPager = findViewById(R.id.viewPager);
        // The adapter keeps a reference to this same list, so adding or removing entries later
        // changes the pages the pager sees.
        viewPager.setAdapter(new DebugPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager reads tab titles from the adapter's getPageTitle, which here returns
        // each fragment's toString: "Ping", "Fingerprint" and the resolved title string.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Returns the first ping page in the list, or null if there is none; fragments is null until
     * onCreateContent has run.
     */
    public DebugPingFragment getContractView() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DebugPingFragment) {
                return (DebugPingFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Exists so the alert page can supply a tab label through toString.
     */
    public static class DebugIbKeyAlertFragment extends IbKeyAlertFragment {
        /**
         * Resolved when the instance is created, and the same text that the activity passes as the
         * dialog title.
         */
        private final String title = StringResources.getString(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}");

        /**
         * Puts every parameter into the fragment's arguments through createArguments rather than
         * through constructor fields.
         */
        public static DebugIbKeyAlertFragment newInstance(int id, String title, String content, int image, int positiveButtonStringId, int negativeButtonStringId) {
            DebugIbKeyAlertFragment fragment = new DebugIbKeyAlertFragment();
            fragment.setArguments(createArguments(id, title, content, image, positiveButtonStringId, negativeButtonStringId));
            return fragment;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private static class DebugPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public DebugPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses toString instead of a stored title, so every page class must override toString
            // to get a readable tab.
            return getItem(position).toString();
        }
    }
}
