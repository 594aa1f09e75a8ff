/*
 * Forwards an ActivityFragment's lifecycle to its PageType. Resume attaches the fragment and marks
 * the page active, start prepares and updates it, stop updates and then detaches it, and pause and
 * destroy-view do nothing.
 */
package atws.activity.base;

import atws.shared.activity.base.PageType;

/**
 * Implements life cycle methods for {@link ActivityFragment}
 */
public class FragmentLifecycleDelegate {

    private final ActivityFragment fragment;

    public FragmentLifecycleDelegate(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    public void onFragmentResume() {
        final PageType currentPage = fragment.getPageType();
        if (currentPage != null) {
            currentPage.attachFragment(fragment);
            currentPage.setActive(true);
        }
    }

    public void onFragmentPause() {
    }

    public void onFragmentStart() {
        final PageType currentPage = fragment.getPageType();
        // Unlike resume and stop, this does not check for null, so the fragment must already
        // return a page type when it starts.
        currentPage.prepareFragment(fragment);
        currentPage.updateFragment(fragment);
    }

    public void onFragmentDestroyView() {
    }

    public void onFragmentStop() {
        final PageType currentPage = fragment.getPageType();
        if (currentPage != null) {
            // The update runs while the fragment is still attached, before it is detached.
            currentPage.updateFragment(fragment);
            currentPage.detachFragment(fragment);
        }
    }
}
