/*
 * Bottom-sheet dialog that edits the chart request for one contract: the chart type, the bar size
 * or time period, and toggles for outside regular trading hours, volume, annotations and studies.
 * The constructor inflates the controls and hides the rows the contract's chart settings do not
 * support. It then fills the controls from the host's current ChartData through loadSettings and
 * wires the listeners. Each handler ends in applySettings, which builds a fresh ChartData from the
 * controls and passes it to the chart host; the toggles also write their state to
 * AppPersistentSettings.chartSettings. The bar-size and period lists exclude each other: picking
 * one clears the other and may switch the chart mode.
 */
package atws.shared.chart;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import utils.FixGroup;
import utils.Logger;
import atws.shared.AppResources;
import atws.shared.activity.base.ActivityHost;
import atws.shared.activity.base.ChartHost;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.ui.SelectableListAdapter;
import atws.shared.ui.component.SelectionGroup;
import atws.shared.util.ViewUtils;
import chart.ChartData;
import chart.ChartPainter;
import chart.SettingsChangeListener;
import common.PeriodTranslator;
import common.RequestMode;
import account2.ContractRecord;
import account2.Control;

import java.util.HashMap;
import java.util.Map;

/**
 * Chart settings dialog.
 */
@SuppressWarnings("AccessStaticViaInstance")
public class ChartSettingsDialog extends BottomSheetDialog {

    /**
     * Read once when the class loads. minHeight is the lowest peek height, and maxWidth caps the
     * sheet width in configureBottomSheet.
     */
    private static final int minHeight = (int) StringResources.getDimension(AppResources.ResourceIds.chart_settings_dlg_min_height);
    private static final int maxWidth = (int) StringResources.getDimension(AppResources.ResourceIds.chart_settings_dlg_max_width);

    private final ContractRecord dataSource;
    private final ActivityHost activityHost;
    private final ChartPanel controller;
    /**
     * Current chart type. It stays null until loadSettings finds chart data or the user picks a
     * type, so the list handlers check it for null.
     */
    private ChartPainter mode;
    private final boolean dark;
    private final SelectionGroup<ChartPainter> modeSelector;
    private final OptionAdapter barSizeList;
    private final OptionAdapter timePeriodList;
    private final View outsideRthHolder;
    private final CompoundButton outsideRthCheck;
    private final View volumeHolder;
    private final CompoundButton volumeCheck;
    private final View indicatorHolder;
    private final View studiesHolder;
    private final CompoundButton studiesCheck;
    private final View annotationsHolder;
    private final CompoundButton annotationsCheck;
    private final int accentColor;

    private StudiesPanel studiesPanel;

    public boolean isDarkTheme() {
        return dark;
    }

    public ChartSettingsDialog(Activity activity, ChartPanel contoller, ContractRecord dataSource, ActivityHost activityHost, boolean darkTheme) {
        // The dark flag picks the dialog style here and is also handed to the mode selector.
        super(activity, darkTheme ? AppResources.StyleRes.ChartDialogDark : AppResources.StyleRes.ChartDialog);
        setOwnerActivity(activity);
        this.dark = darkTheme;
        this.controller = contoller;
        this.dataSource = dataSource;
        this.activityHost = activityHost;

        String key = dataSource.getSettingsKey();

        SettingsChangeListener settings = dataSource.getChartSettings();

        View content = getLayoutInflater().inflate(AppResources.LayoutRes.chart_settings_dlg, null);

        ViewGroup modeHolder = (ViewGroup) content.findViewById(AppResources.IdRes.chart_type);
        // Clears the inflated placeholder children so the selection group fills the holder itself.
        modeHolder.removeAllViews();
        modeSelector = new SelectionGroup<>(modeCallback, 12, modeHolder, darkTheme, ChartPainter.DEFAULT);

        accentColor = ViewUtils.resolveColor(getContext(), AppResources.ColorRes.colorAccent);

        RecyclerView barSizeListView = (RecyclerView) content.findViewById(AppResources.IdRes.barSize);
        barSizeListView.setHasFixedSize(true);
        FixGroup barSizes = settings.getBarSizes(key);
        barSizeList = new BarSizeAdapter(barSizes, getContext());
        barSizeListView.setAdapter(barSizeList);
        barSizeList.setOnSelectedListener(new SelectableListAdapter.SelectionListener<String>() {
            @Override
            public void onSelected(SelectableListAdapter adapter, String item) {
                // A null item means the selection was cleared and is ignored, so only a real pick
                // re-applies settings.
                if (item != null) {
                    timePeriodList.setSelected(null);
                    // Picking a bar size clears the period and moves to BAR_SIZE mode, unless the
                    // current mode's key already counts as a bar-size key.
                    if (mode == null || !ChartPainter.isBarSizeKey(mode.getKey())) {
                        mode = ChartPainter.BAR_SIZE;
                        updateMode();
                    }
                    applySettings();
                }
            }
        });

        RecyclerView timePeriodListView = (RecyclerView) content.findViewById(AppResources.IdRes.timePeriod);
        timePeriodListView.setHasFixedSize(true);
        FixGroup periods = settings.getTimePeriods(key);
        timePeriodList = new TimePeriodAdapter(periods, getContext());
        timePeriodListView.setAdapter(timePeriodList);
        timePeriodList.setOnSelectedListener(new SelectableListAdapter.SelectionListener<String>() {
            @Override
            public void onSelected(SelectableListAdapter adapter, String item) {
                if (item != null) {
                    barSizeList.setSelected(null);
                    // Reads the settings key and settings from dataSource again when the pick
                    // happens, rather than using the constructor's locals.
                    String key = dataSource.getSettingsKey();
                    SettingsChangeListener settings = dataSource.getChartSettings();
                    // A period picked while in a bar-size mode switches to PERIOD only when the
                    // settings reject that period for this key; otherwise the bar-size mode is
                    // kept.
                    if (mode != null && ChartPainter.isBarSizeKey(mode.getKey()) && !settings.isPeriodValid(key, item)) {
                        mode = ChartPainter.PERIOD;
                        updateMode();
                    }
                    applySettings();
                }
            }
        });

        outsideRthHolder = content.findViewById(AppResources.IdRes.outside_rth_holder);
        // Hidden rows still hold a check state, but createRequest counts a toggle only when its
        // row is visible.
        outsideRthHolder.setVisibility(settings.isOutsideRthSupported() ? View.VISIBLE : View.GONE);
        outsideRthCheck = (CompoundButton) content.findViewById(AppResources.IdRes.outside_rth_cb);

        volumeHolder = content.findViewById(AppResources.IdRes.volume_holder);
        volumeHolder.setVisibility(settings.isVolumeSupported(key) ? View.VISIBLE : View.GONE);
        volumeCheck = (CompoundButton) content.findViewById(AppResources.IdRes.volume_cb);

        indicatorHolder = content.findViewById(AppResources.IdRes.indicator_holder);
        studiesHolder = content.findViewById(AppResources.IdRes.studies_holder);
        // The studies row depends on the global read-only state, not on the contract's chart
        // settings.
        studiesHolder.setVisibility(Control.getInstance().getReadOnlyState().isStudiesAvailable() ? View.VISIBLE : View.GONE);
        studiesCheck = (CompoundButton) content.findViewById(AppResources.IdRes.studies_cb);

        FixGroup allAnnotations = settings.getAnnotations();
        annotationsHolder = content.findViewById(AppResources.IdRes.annotations_holder);
        // The annotations row shows only when the settings offer at least one annotation.
        annotationsHolder.setVisibility(allAnnotations.isEmpty() ? View.GONE : View.VISIBLE);
        annotationsCheck = (CompoundButton) content.findViewById(AppResources.IdRes.annotations_cb);

        // Runs before the check listeners are attached, so restoring check states here neither
        // persists them nor sends a request.
        loadSettings();
        // Brings the persisted studies flag into line with whether the loaded chart data carries
        // studies.
        if (studiesCheck.isChecked() != AppPersistentSettings.chartSettings.isStudiesEnabled()) {
            AppPersistentSettings.chartSettings.setStudiesEnabled(studiesCheck.isChecked());
        }

        // Tapping anywhere on the row flips its checkbox, and checkedListener then handles the
        // change.
        outsideRthHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outsideRthCheck.setChecked(!outsideRthCheck.isChecked());
            }
        });
        outsideRthCheck.setOnCheckedChangeListener(checkedListener);

        volumeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeCheck.setChecked(!volumeCheck.isChecked());
            }
        });
        volumeCheck.setOnCheckedChangeListener(checkedListener);

        annotationsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annotationsCheck.setChecked(!annotationsCheck.isChecked());
            }
        });
        annotationsCheck.setOnCheckedChangeListener(checkedListener);

        // The indicator row flips the studies checkbox, not a control of its own.
        indicatorHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studiesCheck.setChecked(!studiesCheck.isChecked());
            }
        });
        studiesCheck.setOnCheckedChangeListener(checkedListener);

        setContentView(content);

        // Must follow setContentView, because it reads the bottom-sheet container that becomes the
        // content's parent.
        configureBottomSheet(content);

        setupStudiesPanel((ViewGroup) studiesHolder);

        setCanceledOnTouchOutside(true);
    }

    public static void configureBottomSheet(View content) {
        View v = (View) content.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(v);
        DisplayMetrics metrics = ViewUtils.getDisplayMetrics();
        // Portrait uses half the screen height and landscape two thirds, never below minHeight.
        // For example, a 1080×1920 portrait screen gives 960, and a 1920×1080 landscape one gives
        // 720.
        int peekHeight = metrics.heightPixels > metrics.widthPixels
                ? Math.max(metrics.heightPixels / 2, minHeight)
                : Math.max(2 * metrics.heightPixels / 3, minHeight);

        behavior.setPeekHeight(peekHeight);
        behavior.setHideable(false);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
        // Sheet width is the screen width capped at maxWidth; the layout params object is changed
        // in place.
        lp.width = Math.min(metrics.widthPixels, maxWidth);
    }

    @Override
    protected void onStop() {
        // Tears down the studies panel and switches off the chart-view subscription that onStart
        // switched on, using the same value.
        if (studiesPanel != null) {
            studiesPanel.destroy();
        }
        controller.getChartView().enableSubscription(4L, false);
        super.onStop();
    }

    @Override
    protected void onStart() {
        controller.getChartView().enableSubscription(4L, true);
        super.onStart();
    }

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == outsideRthCheck) {
                AppPersistentSettings.chartSettings.setOutsideRthEnabled(isChecked);
            } else if (buttonView == volumeCheck) {
                AppPersistentSettings.chartSettings.setVolumeEnabled(isChecked);
            } else if (buttonView == annotationsCheck) {
                AppPersistentSettings.chartSettings.setAnnotationsEnabled(isChecked);
            } else if (buttonView == studiesCheck) {
                // The panel is detached before the studies flag changes and reattached after, so
                // it attaches with the new flag in effect.
                studiesPanel.detach();
                AppPersistentSettings.chartSettings.setStudiesEnabled(isChecked);
                studiesPanel.attach();
            }
            // Every toggle, of any of the four kinds, sends a new request.
            applySettings();
        }
    };

    private final SelectionGroup.Callbacks<ChartPainter> modeCallback = new SelectionGroup.Callbacks<ChartPainter>() {
        @Override
        public Context getContext() {
            return ChartSettingsDialog.this.getContext();
        }

        @Override
        public void onModeChanged(ChartPainter item) {
            // In a period mode, the period is the one already selected, or else one derived from
            // the selected bar size. It is kept only if the allowed list has it; otherwise the
            // first allowed period is used, and the bar size is cleared. In other modes, a
            // selected period the settings reject is swapped for the default period.
            mode = item;
            String key = dataSource.getSettingsKey();
            SettingsChangeListener settings = dataSource.getChartSettings();
            String period = (String) timePeriodList.getSelected();
            if (ChartPainter.isPeriodMode(mode)) {
                String barSize = (String) barSizeList.getSelected();
                if (period == null && barSize != null) {
                    period = PeriodTranslator.toPeriod(barSize);
                }
                FixGroup periods = settings.getTimePeriods(key);
                // For example, with a derived period of "1d" and allowed periods ["1w", "1m"],
                // "1w" is selected.
                period = period != null && periods.contains(period) ? period : periods.getString(0);
                timePeriodList.setSelected(period);
                barSizeList.setSelected(null);
            } else if (period != null && !settings.isPeriodValid(key, period)) {
                timePeriodList.setSelected(settings.getDefaultPeriod(key));
            }
            updateMode();
            applySettings();
        }
    };

    /** Brings the controls up to the chart's current request before the dialog shows. */
    public void prepare() {
        loadSettings();
    }

    public void loadSettings() {
        ChartHost dialogChartHost = controller.getHost();
        if (dialogChartHost != null) {
            ChartData data = dialogChartHost.getChartData();
            if (data != null) {
                mode = data.getMode();
                modeSelector.setSelected(mode);
                String barSize = data.getBarSize();
                // A null or empty bar size or period clears that list's selection rather than
                // selecting an empty key.
                if (Logger.isEmpty(barSize)) {
                    barSizeList.setSelected(null);
                } else {
                    barSizeList.setSelected(barSize);
                }
                String period = data.getPeriod();
                if (Logger.isEmpty(period)) {
                    timePeriodList.setSelected(null);
                } else {
                    timePeriodList.setSelected(period);
                }
                outsideRthCheck.setChecked(data.isOutsideRth());
                // Volume and annotations count as on when the request carries at least one entry
                // of that kind.
                volumeCheck.setChecked(data.getVolumes() != null && data.getVolumes().length > 0);
                annotationsCheck.setChecked(data.getAnnotations() != null && data.getAnnotations().length > 0);
                FixGroup studiesIds = data.getStudies();
                studiesCheck.setChecked(studiesIds != null && !studiesIds.isEmpty());
            }
        }
    }

    protected boolean isStudiesChecked() {
        return studiesCheck.isChecked();
    }

    protected void setStudiesChecked(boolean checked) {
        studiesCheck.setChecked(checked);
    }

    private void updateMode() {
        modeSelector.setSelected(mode);
    }

    /**
     * Builds the request from control state alone. Volumes and annotations are null when off or
     * hidden, and either the period or the bar size may be null depending on which list holds a
     * selection.
     */
    private ChartData createRequest() {
        SettingsChangeListener settings = dataSource.getChartSettings();
        String key = dataSource.getSettingsKey();
        String[] volumes = volumeCheck.isChecked() && volumeHolder.getVisibility() == View.VISIBLE ? settings.getVolumes(key).toStringArray() : null;

        // When on, all annotations the settings offer are requested, not a chosen subset.
        String[] selectedAnnotations = annotationsCheck.isChecked() && annotationsHolder.getVisibility() == View.VISIBLE ? settings.getAnnotations().toStringArray() : null;

        boolean outsideRth = outsideRthCheck.isChecked() && outsideRthHolder.getVisibility() == View.VISIBLE;
        String defaultSourcePrice = settings.getDefaultSource(key);
        // Studies come from ChartHost's stored config for this key, whatever the studies checkbox
        // shows.
        FixGroup studiesConfig = ChartHost.getStudiesConfig(key);
        Logger.debug("ChartSettingsDialog.createRequest() defaultSourcePrice=" + defaultSourcePrice + " studiesConfig=" + studiesConfig);

        return new ChartData(dataSource.getAccountId(),
                defaultSourcePrice,
                (String) timePeriodList.getSelected(),
                (String) barSizeList.getSelected(),
                mode, volumes, selectedAnnotations,
                studiesConfig,
                outsideRth,
                ChartPeriodResolver.isSubscriptionEnabled(key),
                RequestMode.NONE);
    }

    /**
     * Does nothing until the panel has a host, so changes made before then are not sent.
     */
    public void applySettings() {
        ChartHost host = controller.getHost();
        if (host != null) {
            ChartData newRequest = createRequest();
            host.updateRequest(newRequest, true);
        }
    }

    private void setupStudiesPanel(ViewGroup holder) {
        // Changes made inside the studies panel also send a new request.
        studiesPanel = new StudiesPanel(this, dataSource.getSettingsKey(),
                new ChartSettingsSync.SettingsListener() {
                    @Override
                    public void onChanged() {
                        applySettings();
                    }
                });
        holder.addView(studiesPanel.getView());

        ChartHost host = (ChartHost) activityHost.getChartHost();
        // When the host reports ready, the panel is refreshed, but only if the dialog is showing.
        // The refresh is posted to the decor view so it runs on a later UI pass, and it checks for
        // a panel first.
        host.addOnReadyListener(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    View peepView = getWindow().peekDecorView();
                    peepView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (studiesPanel != null) {
                                studiesPanel.detach();
                                studiesPanel.refresh();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Pairs a period key with its display label. Known keys are registered once with localized
     * strings. find returns null for an unknown key, while findOrCreate adds one whose label is
     * the key itself and logs a warning.
     */
    public static class ChartPeriod implements OptionAdapter.OptionItem {

        private String key;
        private String label;

        @Override
        public CharSequence getTitle() {
            return getLabel();
        }

        @Override
        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public ChartPeriod(String key, int titleKey) {
            this.key = key;
            // A title id of -1 means no localized string, so the key itself is shown.
            if (titleKey == -1) {
                this.label = key;
            } else {
                this.label = StringResources.getString(titleKey);
            }
        }

        /**
         * Shared by all callers and grows each time findOrCreate meets an unknown key.
         */
        private static final Map<String, ChartPeriod> registry = new HashMap<>();

        static {
            register("2h", AppResources.StringRes.CHART_PERIOD_2H);
            register("1d", AppResources.StringRes.CHART_PERIOD_1D);
            register("2d", AppResources.StringRes.CHART_PERIOD_2D);
            register("1w", AppResources.StringRes.CHART_PERIOD_1W);
            register("1m", AppResources.StringRes.CHART_PERIOD_1M);
            register("3m", AppResources.StringRes.CHART_PERIOD_3M);
            register("6m", AppResources.StringRes.CHART_PERIOD_6M);
            register("1y", AppResources.StringRes.CHART_PERIOD_1Y);
            register("2y", AppResources.StringRes.CHART_PERIOD_2Y);
            register("5y", AppResources.StringRes.CHART_PERIOD_5Y);
        }

        public static ChartPeriod find(String key) {
            return registry.get(key);
        }

        public static ChartPeriod findOrCreate(String key) {
            ChartPeriod s = registry.get(key);
            if (s == null) {
                Logger.warning("no translation for ChartPeriod[" + key + "]");
                s = new ChartPeriod(key, -1);
                registry.put(key, s);
            }
            return s;
        }

        private static void register(String key, int titleKey) {
            registry.put(key, new ChartPeriod(key, titleKey));
        }
    }

    /**
     * Same key-to-label pattern as ChartPeriod, but with a separate registry, so a key such as
     * "1d" can carry different labels as a bar size and as a period. "1w" and "1m" reuse the
     * period strings.
     */
    public static class BarSize implements OptionAdapter.OptionItem {

        private String key;
        private String label;

        @Override
        public CharSequence getTitle() {
            return getLabel();
        }

        @Override
        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        private BarSize(String key, int titleKey) {
            this.key = key;
            if (titleKey == -1) {
                this.label = key;
            } else {
                this.label = StringResources.getString(titleKey);
            }
        }

        private static final Map<String, ChartSettingsDialog.BarSize> registry = new HashMap<>();

        static {
            register("1min", AppResources.StringRes.BAR_SIZE_1MIN);
            register("2min", AppResources.StringRes.BAR_SIZE_2MIN);
            register("5min", AppResources.StringRes.BAR_SIZE_5MIN);
            register("15min", AppResources.StringRes.BAR_SIZE_15MIN);
            register("30min", AppResources.StringRes.BAR_SIZE_30MIN);
            register("1h", AppResources.StringRes.BAR_SIZE_1H);
            register("4h", AppResources.StringRes.BAR_SIZE_4H);
            register("1d", AppResources.StringRes.BAR_SIZE_1D);
            register("1w", AppResources.StringRes.CHART_PERIOD_1W);
            register("1m", AppResources.StringRes.CHART_PERIOD_1M);
        }

        public static ChartSettingsDialog.BarSize find(String key) {
            return registry.get(key);
        }

        public static ChartSettingsDialog.BarSize findOrCreate(String key) {
            ChartSettingsDialog.BarSize s = registry.get(key);
            if (s == null) {
                Logger.warning("no translation for BarSize[" + key + "]");
                s = new ChartSettingsDialog.BarSize(key, -1);
                registry.put(key, s);
            }
            return s;
        }

        private static void register(String key, int titleKey) {
            registry.put(key, new ChartSettingsDialog.BarSize(key, titleKey));
        }
    }
}
