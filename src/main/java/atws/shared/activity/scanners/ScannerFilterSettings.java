package atws.shared.activity.scanners;

import account2.Control;

import app.parse.AbstractGrid;
import app.parse.LabelRow;
import app.parse.NameValue;
import app.parse.TagList;
import app.parse.ViewRow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;

import java.util.List;
import java.util.Set;

/**
 * Scanner filter settings kept in the persistent store.
 */
public class ScannerFilterSettings extends AbstractGrid {
	private static AppPersistentSettings getPersistentStore() {
		return AppPersistentSettings.instance;
	}

	/**
	 * Repository entries are used only while the read-only state is active and the app controller
	 * is initialized.
	 */
	public static boolean loadKeys() {
		return Control.getInstance().getReadOnlyState().isActive() && ServiceLocator.getAppController().isInitialized();
	}

	private ScannerFilterSettings() {
	}

	/**
	 * Creates the shared instance on first use.
	 *
	 * @return global instance of scanner filters table
	 */
	public static AbstractGrid getInstance() {
		// Created on the first call and returned unchanged afterwards.
		if (instance == null) {
			instance = new ScannerFilterSettings();
		}
		return instance;
	}

	@Override
	protected boolean isStoreEnabled() {
		return getPersistentStore().isScannerStoreEnabled();
	}

	@Override
	protected void setBusy(boolean state) {
		getPersistentStore().setScannerBusy(state);
	}

	@Override
	protected void onChanged() {
		// None.
	}

	@Override
	protected String readStored() {
		return getPersistentStore().getScannerData();
	}

	@Override
	protected void onMessage(String message) {
		getPersistentStore().setScannerData(message);
	}

	/**
	 * @return saved entries from the scanner repository while keys are loaded, otherwise null
	 */
	@Override
	public List<LabelRow> getEntries() {
		return loadKeys() ? ScannerRepository.getInstance().getEntries() : null;
	}

	@Override
	public boolean isSortable() {
		// Without loaded keys the table stays sortable.
		return loadKeys() ? ScannerRepository.getInstance().isSortable() : true;
	}

	/**
	 * Builds the intent that opens the given scanner.
	 *
	 * @param context  activity
	 * @param selected scanner to open
	 * @return intent carrying instrument code and scanner name
	 */
	public static Intent createIntent(Context context, ViewRow selected) {
		Intent intent = new Intent(context, ServiceLocator.getActivityClassProvider().getScannerActivityClass());
		intent.putExtra("INSTRUMENT_CODE", selected.getInfo().getCode());
		intent.putExtra("SCANNER_NAME", selected.getData().getLabel());
		return intent;
	}

	/**
	 * Turns the filter bundle of an editor result into one name/value pair per key. Order follows
	 * the bundle's key set, not editor order, and an empty bundle gives an empty list.
	 */
	public static TagList parseFilters(Intent intent) {
		EditFiltersActLogic.EditFilterParcelable data = (EditFiltersActLogic.EditFilterParcelable) intent
				.getParcelableExtra(EditFiltersActLogic.EditFilterParcelable.extraKey);
		Bundle filterBundle = data.getFilters();
		TagList result = new TagList(filterBundle.size());
		Set<String> keys = filterBundle.keySet();
		for (String key : keys) {
			result.add(new NameValue(key, filterBundle.getString(key)));
		}
		return result;
	}
}
