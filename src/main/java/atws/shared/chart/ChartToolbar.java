/*
 * Binds a TabLayout of chart keys, either bar sizes or periods, and a close button to
 * ChartActions. Selecting a tab sends its tag to setSelection, and the close button calls dismiss.
 * setTabs runs later on the tabs' message queue. It rebuilds the tabs only when the keys differ
 * from the current tags and otherwise just moves the selection. While it works it removes the
 * selection listener, so changing tabs from code never calls setSelection.
 */
package atws.shared.chart;

import android.support.design.widget.TabLayout;
import android.view.View;

import utils.Logger;
import atws.shared.AppResources;

import java.util.List;

public class ChartToolbar {
    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;

    public ChartToolbar(View controller, int tabsId, int closeId, final ChartActions listener) {
        bind(controller, tabsId, closeId, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab's tag is its key string, set in setTabs.
                listener.setSelection(tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dismiss();
            }
        });
    }

    private void bind(View view, int tabsId, int closeId, TabLayout.OnTabSelectedListener listener, View.OnClickListener closeListener) {
        tabListener = listener;
        tabs = (TabLayout) view.findViewById(tabsId);
        tabs.setOnTabSelectedListener(tabListener);
        view.findViewById(closeId).setOnClickListener(closeListener);
    }

    public int getHeight() {
        // Returns the height declared in the layout params, not a measured height.
        return tabs.getLayoutParams().height;
    }

    public void setTabs(final List<String> keys, final boolean useBarSize, final String selectedKey) {
        // Posted to the tabs' queue, so the keys list is read later, when the runnable runs.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                boolean regenerate;
                // Tabs are reused only when the count and each tag match in order. For example,
                // tags ["1d", "1w"] match keys ["1d", "1w"] but not ["1w", "1d"].
                if (keys.size() == tabs.getTabCount()) {
                    regenerate = false;
                    for (int i = keys.size() - 1; i >= 0; i--) {
                        if (!keys.get(i).equals(tabs.getTabAt(i).getTag())) {
                            regenerate = true;
                            break;
                        }
                    }
                } else {
                    regenerate = true;
                }

                if (regenerate) {
                    boolean selected = false;
                    tabs.setOnTabSelectedListener(null);
                    tabs.removeAllTabs();
                    for (int i = 0; i < keys.size(); i++) {
                        String tabId = keys.get(i);
                        // Only the first tab matching selectedKey is selected, even if the key
                        // appears more than once.
                        boolean isTabSelected = !selected && tabId.equals(selectedKey);
                        if (isTabSelected) {
                            selected = true;
                        }
                        TabLayout.Tab tab = tabs.newTab()
                                .setCustomView(AppResources.LayoutRes.chart_tab_item)
                                .setTag(tabId)
                                .setText(useBarSize ? ChartSettingsDialog.BarSize.findOrCreate(tabId).getLabel() : ChartSettingsDialog.ChartPeriod.findOrCreate(tabId).getLabel());
                        tabs.addTab(tab, isTabSelected);
                    }
                    if (!selected) {
                        Logger.error("Nothing is selected in Chart's Toolbar (key to select = " + selectedKey + ")");
                    } else {
                        // On the first layout after a rebuild, the selected tab is selected again
                        // and the listener then removes itself. By then tabListener is back, but a
                        // repeat selection reaches only its empty onTabReselected.
                        tabs.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                    int oldRight, int oldBottom) {
                                TabLayout tabLayout = (TabLayout) v;
                                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
                                v.removeOnLayoutChangeListener(this);
                            }
                        });
                    }
                    tabs.setOnTabSelectedListener(tabListener);
                } else {
                    // No rebuild is needed, so the selection moves only when nothing is selected
                    // or the wrong tab is. The matching tag is searched from the end, and an error
                    // is logged if none matches.
                    int selectedIdx = tabs.getSelectedTabPosition();
                    if (selectedIdx < 0 || !selectedKey.equals(tabs.getTabAt(selectedIdx).getTag())) {
                        tabs.setOnTabSelectedListener(null);
                        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
                            TabLayout.Tab tab = tabs.getTabAt(i);
                            if (tab.getTag().equals(selectedKey)) {
                                tab.select();
                                break;
                            }
                        }
                        if (tabs.getSelectedTabPosition() < 0) {
                            Logger.error("Nothing is selected in Chart's Toolbar (key to select = " + selectedKey + ")");
                        }
                        tabs.setOnTabSelectedListener(tabListener);
                    }
                }
            }
        });
    }
}
