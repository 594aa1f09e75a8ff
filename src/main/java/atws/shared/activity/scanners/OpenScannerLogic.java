/*
 * Opens one scanner in a table screen. initialize takes the scanner from the launching intent,
 * either as a LabelRow built from the BLOB extra or as the stored row found by name and
 * instrument, and exits through the subclass's error hook when no row matches. It then lets the
 * subclass configure the table and build the adapter, attaches it to the list view, points the
 * model at the scanner and keeps any presenter the screen already holds. handleResult writes the
 * filter editor's exchange and filter values into the stored row, saves the manager and refreshes
 * the presenter.
 */
package atws.shared.activity.scanners;

import app.parse.AbstractGrid;
import app.parse.LabelRow;
import app.parse.ParsedGroup;
import app.parse.RowList;
import app.parse.Setting;
import app.parse.TagList;
import app.parse.ViewRow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import utils.Logger;
import utils.MessageBuilder;

import atws.shared.AppResources;
import atws.shared.activity.base.ActivityArgs;
import atws.shared.util.ViewUtils;

/**
 * Shared logic of the screen that opens a scanner.
 */
public abstract class OpenScannerLogic<T extends ScannerTable> {
	protected ScannerScreen activity;

	protected Setting scanner;
	private ScannerPresenter presenter;
	private View rootView;
	private T adapter;

	public T getAdapter() {
		return adapter;
	}

	public Setting getScanner() {
		return scanner;
	}

	public ScannerPresenter getPresenter() {
		return presenter;
	}

	private static AbstractGrid getManager() {
		return ScannerFilterSettings.getInstance();
	}

	public void initialize(final ScannerScreen activity, View rootView, ActivityArgs args) {
		this.activity = activity;
		this.rootView = rootView;

		final Bundle extras = activity.getIntent().getExtras();
		final String instrument = extras.getString("INSTRUMENT_CODE");
		final String label = extras.getString("BLOB");
		final String scannerName = extras.getString("SCANNER_NAME");

		Setting scanner;
		final RowList rows = getManager().getRowList();
		// With a BLOB extra the scanner is built straight from it and the stored list is not
		// consulted.
		if (label != null) {
			scanner = new LabelRow(scannerName, label);
		} else {
			int index = (rows.size() > 0) ? rows.indexOfKey(scannerName, instrument) : -1;
			// An empty list and a missing name are logged differently. Both return before the
			// field, adapter or presenter are set.
			if (rows.size() == 0 || index < 0) {
				Logger.error(rows.size() > 0
						? MessageBuilder.concat("Open scanner not found! name=", scannerName, " instrument=", instrument)
						: "Scanners model is empry.");
				finishWithError();
				return;
			}
			scanner = rows.getRowAt(index);
		}
		this.scanner = scanner;

		// Runs before the adapter exists, so subclasses configure the table first.
		configureTable(args);
		// reuse existing model instance to preserve model state
		ScannerPresenter lastPresenter = this.activity.getPresenter();
		ScannerModel model = lastPresenter == null ? null : lastPresenter.getModel();
		final ListView listView = this.activity.getListView();
		// The adapter is built once per logic instance; a later initialize keeps it and only
		// rebinds it. The model argument is null when the screen had no earlier presenter.
		if (adapter == null) {
			adapter = createAdapter(model);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(createClickListener());
		ViewUtils.bindListView(rootView, listView, adapter);

		ScannerModel model1 = adapter.getModel();
        // The model is pointed at the scanner whether it was reused or newly created.
        model1.setScanner(scanner);
		presenter = (lastPresenter != null) ? lastPresenter : this.activity.createPresenter(model1);
    }

	protected Activity getActivity() {
		return activity.getHostActivity();
	}


	protected abstract T createAdapter(ScannerModel model);

	/**
	 * Configures the table before the adapter is attached.
	 *
	 * @param args activity arguments
	 */
	protected abstract void configureTable(ActivityArgs args);

	/**
	 * Creates listener, which could process clicks in the table
	 *
	 * @return callback for click event
	 */
	protected abstract AdapterView.OnItemClickListener createClickListener();

	protected abstract void finishWithError();

	public void handleResult(int requestCode, Intent data) {
		// result of the filter editor
		if (requestCode == 2) {
			final String instrument = data.getStringExtra("INSTRUMENT_CODE");
			EditFiltersActLogic.EditFilterParcelable parcelable = (EditFiltersActLogic.EditFilterParcelable)
					data.getParcelableExtra(EditFiltersActLogic.EditFilterParcelable.extraKey);
			TagList filterValues = ScannerFilterSettings.parseFilters(data);

			ParsedGroup group;
			// Relies on the stored list holding a row with the returned name and instrument. The
			// exchange and filters are written into that row before save, so the persisted data
			// and the refreshed table agree.
			int index = getManager().getRowList().indexOfKey(parcelable.getName(), instrument);
			ViewRow row = (ViewRow) getManager().getRowList().getRowAt(index);
			group = row.getData();
			group.setCategory(parcelable.getSelection());
			group.setAttributes(filterValues);

			getManager().save();
			scanner = row;
			adapter.getModel().setScanner(scanner);
			presenter.refresh();
		}
	}

	// hides the header on the UI thread
	public void hideTableHeader(final String[] titles) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootView.findViewById(AppResources.IdRes.table_header).setVisibility(View.GONE);
			}
		});
	}

}
