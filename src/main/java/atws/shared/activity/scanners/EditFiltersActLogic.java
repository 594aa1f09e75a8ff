/*
 * Drives a screen that either creates a scanner or edits the name, exchange and filter values of a
 * stored one, then hands the result back to the caller in an intent. initialize reads the
 * launching intent's extras. It builds a fresh ViewRow or finds the stored row by name and
 * instrument, then inflates an optional exchange spinner and one editor per filter into the
 * filters panel. The selected exchange decides which filter editors are shown, and only filters
 * the manager allows for it are collected into the result or the saved state. For an existing
 * scanner the starting result is kept, so the back key can offer save, discard or cancel when
 * anything differs.
 */
package atws.shared.activity.scanners;

import app.parse.AbstractGrid;
import app.parse.EntryList;
import app.parse.ItemList;
import app.parse.NameValue;
import app.parse.OptionList;
import app.parse.ParsedGroup;
import app.parse.RowList;
import app.parse.TagList;
import app.parse.TaskRecord;
import app.parse.TypedPair;
import app.parse.ViewRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import utils.Logger;
import utils.MessageBuilder;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.util.LinkedList;

public class EditFiltersActLogic {
	/**
	 * Ids passed to the host's showDialog and turned back into dialogs by createDialog, so the
	 * three values must stay distinct.
	 */
	private static final int DIALOG_CONFIRM_EXIT = 22;
	private static final int DIALOG_SCANNER_ALREADY_EXISTS = 23;
	private static final int DIALOG_EMPTY_SCANNER_NAME = 33;

	private ScannerActivity2 activity;
	private View rootView;
	private EditText nameEdit;
	private TextView nameDisplay;
	private Spinner exchangeSpinner;
	/**
	 * Passed to the exit dialog next to the Save label, so choosing it runs the same validation
	 * and save path as an explicit save.
	 */
	private final Runnable saveAction = new Runnable() {
		@Override
		public void run() {
			EditFiltersActLogic.this.onSave();
		}
	};
	/**
	 * Passed to the exit dialog next to the Discard label; it finishes with RESULT_CANCELED and
	 * returns no data.
	 */
	private final Runnable cancelAction = new Runnable() {
		@Override
		public void run() {
			EditFiltersActLogic.this.cancel();
		}
	};
	/**
	 * Read from the NEW_SCANNER extra. It decides the title, whether the name can be typed,
	 * whether validate checks anything, and whether the returned name is trimmed.
	 */
	private boolean newScanner = false;
	/**
	 * Snapshot of the result as it stood right after the stored filter values were applied. It is
	 * set only for existing scanners, and hasChanges compares the current result against it.
	 */
	private Intent resultIntent;
	private ViewRow scanner;
	/**
	 * Built at the end of initialize, so any method that collects, restores or shows editors needs
	 * initialize to have finished.
	 */
	private FilterEditorList editors;

	private static AbstractGrid getManager() {
		return ScannerFilterSettings.getInstance();
	}

	public void initialize(final ScannerActivity2 act, View root) {
		activity = act;
		rootView = root;

		Bundle extras = getActivityIntent().getExtras();
		// The flag defaults to false, so a launch without it opens the screen in edit mode.
		newScanner = extras.getBoolean("NEW_SCANNER", false);
		setScreenMode();

		String instrument = extras.getString("INSTRUMENT_CODE");
		// For a new scanner the instrument code is looked up in the manager's columns, and the
		// type code is stored as the group's value; buildResultIntent later reads the group's key
		// and value back out.
		if (newScanner) {
			TaskRecord task = (TaskRecord) getManager().getColumns().findTag(instrument);
			String typeCode = extras.getString("SCANNER_TYPE_CODE");
			scanner = new ViewRow(new ParsedGroup(task.getCode()), task);
			scanner.getData().setValue(typeCode);
		} else {
			String scannerName = extras.getString("SCANNER_NAME");
			final RowList rows = getManager().getRowList();
			// An empty list skips the lookup. When no row matches, the screen cancels and finishes
			// before any view is set up, so editors and the name views stay unset.
			int index = (rows.size() > 0) ? rows.indexOfKey(scannerName, instrument) : -1;
			if (index < 0) {
				Logger.error(MessageBuilder.concat("Edit scanner not found! name=", scannerName, " instrument=", instrument));
				setResultCode(Activity.RESULT_CANCELED);
				finishActivity();
				return;
			}

			scanner = (ViewRow) rows.getRowAt(index);
		}

		// get initial text
		String text = newScanner
				? getManager().describeRow(scanner)
				: scanner.getData().getLabel();

		TextInputLayout nameLayout = (TextInputLayout) findView(AppResources.IdRes.scanner_name_edit);
		nameEdit = nameLayout.getEditText();
		// An existing scanner's name cannot be changed. The input field is hidden and nulled, and
		// from then on a null nameEdit is what makes getNameText and setNameText use the read-only
		// display.
		if (!newScanner) {
			nameEdit.setVisibility(View.GONE);
			nameEdit = null;
			nameDisplay = (TextView) findView(AppResources.IdRes.scanner_name_display);
			nameDisplay.setVisibility(View.VISIBLE);
		}
		setNameText(text);

		ViewGroup panel = (ViewGroup) findView(AppResources.IdRes.filters_panel);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The spinner appears only when the scanner type offers exchanges. Otherwise
		// exchangeSpinner stays null, and a null selection is passed when values are collected.
		if (scanner.getInfo().getExchanges().size() > 0) {
			addExchangeSpinner(scanner, panel, inflater);
		}

		EntryList entries = scanner.getInfo().getFilters();
		editors = new FilterEditorList(entries, panel, inflater);
		// The spinner was built before the editors existed, so their visibility is synced to its
		// current selection here once.
		if (exchangeSpinner != null) {
			editors.updateVisibility(exchangeSpinner.getSelectedItem());
		}
		// Stored values are applied before the snapshot is taken, so an untouched screen compares
		// equal to resultIntent and hasChanges reports false.
		if (!newScanner) {
			editors.applyScanner(scanner);
			resultIntent = buildResultIntent();
		}
	}

	private Intent getActivityIntent() {
		return activity.getIntent();
	}

	protected void setScreenMode() {
		activity.setTitle(newScanner
				? AppResources.StringRes.CREATE_SCANNER
				: AppResources.StringRes.EDIT_SCANNER);
	}

	private Activity getActivity() {
		return activity.getHostActivity();
	}

	protected View findView(int resId) {
		return rootView.findViewById(resId);
	}

	private void addExchangeSpinner(ViewRow scanner, ViewGroup panel, final LayoutInflater inflater) {
		View view = inflater.inflate(AppResources.LayoutRes.labeled_dropdown_editor, null);
		exchangeSpinner = (Spinner) view.findViewById(AppResources.IdRes.spinner);

		ViewUtils.findTextView(view, AppResources.IdRes.label).setText(AppResources.StringRes.EXCHANGES);

		final ItemList items = scanner.getInfo().getExchanges();
		// The adapter shares the scanner's exchange list, so item positions match the indexes used
		// by indexOfValue and the selection listener.
		ArrayAdapter<TypedPair> adapter = new ArrayAdapter<TypedPair>(getActivity(), AppResources.LayoutRes.custom_combo_text, items);
		adapter.setDropDownViewResource(AppResources.LayoutRes.simple_spinner_dropdown_item_unified);

		exchangeSpinner.setAdapter(adapter);
		// With a single exchange the spinner is still shown but cannot be changed.
		exchangeSpinner.setEnabled(items.size() > 1);
		// Preselects the exchange matching the stored category; when none matches (index -1) the
		// adapter's first item stays selected.
		int selected = items.indexOfValue(scanner.getData().getCategory());
		if (selected > -1) {
			exchangeSpinner.setSelection(selected);
		}
		exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the editors field when the event fires, so selections made after
				// initialize re-filter which editors are visible.
				editors.updateVisibility(items.getItem(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		panel.addView(view);
	}

	/**
	 * Maps the ids above to dialogs and returns null for any other id.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_CONFIRM_EXIT:
				dialog = createExitDialog();
				break;
			case DIALOG_SCANNER_ALREADY_EXISTS:
				dialog = createMessageDialog(AppResources.StringRes.SCANNER_ALREADY_EXISTS);
				break;
			case DIALOG_EMPTY_SCANNER_NAME:
				dialog = createMessageDialog(AppResources.StringRes.EMPTY_SCANNER_NAME);
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	private Dialog createExitDialog() {
		return ViewUtils.createChoiceDialog(getActivity(),
				StringResources.getString(AppResources.StringRes.SCANNER_EDIT_EXIT_MESSAGE),
				AppResources.StringRes.SAVE,
				AppResources.StringRes.DISCARD,
				AppResources.StringRes.CANCEL,
				saveAction,
				cancelAction,
				null);
	}

	private Dialog createMessageDialog(int resId) {
		return ViewUtils.createMessageDialog(getActivity(), resId, (Runnable) null);
	}

	/**
	 * Builds a fresh intent from the current screen contents each call, so the result reflects
	 * edits made since the snapshot.
	 */
	public Bundle getResultExtras() {
		Intent intent = buildResultIntent();
		return intent.getExtras();
	}

	/**
	 * Only new scanners are checked; edits to existing ones always pass. A name that is empty or
	 * only whitespace is rejected first. The name is then checked for duplicates both as typed and
	 * trimmed against the scanner type's code, so "Top " is refused when "Top" already exists.
	 */
	public boolean validate() {
		String name = getNameText();
		if (newScanner) {
			if (Logger.isEmpty((CharSequence) name) || Logger.isEmpty((CharSequence) name.trim())) {
				showDialog(DIALOG_EMPTY_SCANNER_NAME);
				return false;
			}
			if (getManager().containsKey(name, scanner.getInfo().getCode())
					|| getManager().containsKey(name.trim(), scanner.getInfo().getCode())) {
				showDialog(DIALOG_SCANNER_ALREADY_EXISTS);
				return false;
			}
		}
		return true;
	}

	/**
	 * On failed validation the matching dialog is shown and the screen stays open; on success the
	 * result is set before finishing so the caller receives it.
	 */
	public void onSave() {
		if (validate()) {
			setResult2(Activity.RESULT_OK, buildResultIntent());
			finishActivity();
		}
	}

	protected void setResult2(final int resultCode, final Intent data) {
		getActivity().setResult(resultCode, data);
	}

	protected void setResultCode(final int resultCode) {
		getActivity().setResult(resultCode);
	}

	protected void finishActivity() {
		getActivity().finish();
	}

	private void showDialog(int id) {
		activity.showDialog(id);
	}

	/**
	 * Needs a selected item when the spinner exists, since its name is read directly. Values come
	 * from collectValues, so filters not allowed for the exchange are left out rather than sent
	 * empty. The name is trimmed only for new scanners, matching what validate checked.
	 */
	protected Intent buildResultIntent() {
		final TypedPair selection;
		final String selected;
		if (exchangeSpinner != null) {
			selection = (TypedPair) exchangeSpinner.getSelectedItem();
			selected = selection.getName();
		} else {
			selection = null;
			selected = null;
		}
		Bundle values = editors.collectValues(selection);
		final String text = getNameText();
		EditFilterParcelable data = new EditFilterParcelable(newScanner ? text.trim() : text, selected, values);
		ParsedGroup row = scanner.getData();
		Intent intent = new Intent();
		intent.putExtra(EditFilterParcelable.extraKey, data);
		intent.putExtra("INSTRUMENT_CODE", row.getKey());
		intent.putExtra("SCANNER_TYPE_CODE", row.getValue());
		return intent;
	}

	/**
	 * Only the back key with pending changes is consumed, returning true to keep the screen open
	 * behind the dialog; anything else returns false for default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && hasChanges()) {
			showDialog(DIALOG_CONFIRM_EXIT);
			return true;
		}
		return false;
	}

	private boolean hasChanges() {
		// New scanners always count as changed. Existing ones compare the whole extras bundle,
		// parcelable and codes included, with the snapshot.
		return newScanner || !ViewUtils.bundlesEqual(getResultExtras(), resultIntent.getExtras());
	}

	/**
	 * Expects the bundle written by saveState and must run after initialize. Filters go through
	 * setText2, which for dropdowns selects by item name, the form saveState stored.
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			EditFilterParcelable data = savedInstanceState.getParcelable("SAVED_DATA_KEY");
			setNameText(data.getName());
			if (exchangeSpinner != null) {
				FilterEditorList.selectByName(exchangeSpinner, data.getSelection());
			}
			Bundle filterValues = data.getFilters();
			editors.restoreValues(filterValues);
		}
	}

	/**
	 * Stores dropdown item names and raw text for text fields, the forms restoreValues reads back.
	 * The name is stored untrimmed.
	 */
	public void saveState(Bundle outState) {
		final String name = getNameText();
		final TypedPair selected = (exchangeSpinner == null) ? null
				: (TypedPair) exchangeSpinner.getSelectedItem();
		final String selection = selected == null ? null : selected.getName();
		Bundle values = editors.collectVisibleValues(selected);
		EditFilterParcelable state = new EditFilterParcelable(name, selection, values);
		outState.putParcelable("SAVED_DATA_KEY", state);
	}

	/**
	 * Returns the name, not the value, of the selected item; the item must be a NameValue.
	 */
	private static String getSpinnerValue(Spinner spinner) {
		return ((NameValue) spinner.getSelectedItem()).getName();
	}

	private String getNameText() {
		return nameEdit == null
				? nameDisplay.getText().toString()
				: nameEdit.getText().toString();
	}

	protected void setNameText(String text) {
		if (nameEdit != null) {
			nameEdit.setText(text);
		} else {
			nameDisplay.setText(text);
		}
	}

	/**
	 * Holds one editor per filter in filter order, with each container appended to the panel in
	 * that same order.
	 */
	private static class FilterEditorList extends LinkedList<FilterEditor> {
		private FilterEditorList(EntryList filters,
		                         ViewGroup panel,
		                         LayoutInflater inflater) {
			super();
			for (final OptionList filter : (Iterable<OptionList>) filters) {
				FilterEditor editor = createEditor(filter, inflater);
				add(editor);
				panel.addView(editor.getContainer());
			}
		}

		private static FilterEditor createEditor(OptionList filter,
		                                         LayoutInflater inflater) {
			// Filters with an entries list get a dropdown; a null list gets a numeric text field.
			FilterEditor editor = filter.getEntries() != null
					? new DropdownFilterEditor(filter, inflater)
					: new FilterEditor(filter, inflater);
			return editor;
		}

		void updateVisibility(Object selected) {
			for (FilterEditor editor : this) {
				editor.updateVisibility((TypedPair) selected);
			}
		}

		/**
		 * Takes only filters allowed for the given exchange. Dropdowns contribute the selected
		 * item's name, text fields their text, keyed by the filter key.
		 */
		Bundle collectVisibleValues(TypedPair filter) {
			Bundle values = new Bundle();
			for (FilterEditor editor : this) {
				if (getManager().isAllowed(filter, editor.getFilter())) {
					OptionList filter2 = editor.getFilter();
					String value = filter2.getEntries() != null
							? editor.getValue()
							: editor.getText3();
					values.putString(filter2.getKey(), value);
				}
			}
			return values;
		}

		/**
		 * Unlike collectVisibleValues this uses getFilterValue, so a dropdown left on its default
		 * entry yields an empty string rather than the item's name.
		 */
		Bundle collectValues(TypedPair filter) {
			Bundle values = new Bundle();
			for (FilterEditor editor : this) {
				OptionList filterDefinition2 = editor.getFilter();
				if (getManager().isAllowed(filter, filterDefinition2)) {
					String value = editor.getFilterValue();
					values.putString(filterDefinition2.getKey(), value);
				}
			}
			return values;
		}

		/**
		 * Keys missing from the bundle leave that editor as it is.
		 */
		void restoreValues(Bundle filterValues) {
			for (FilterEditor editor : this) {
				String value = filterValues.getString(editor.getFilter().getKey());
				if (value != null) {
					editor.setText2(value);
				}
			}
		}

		/**
		 * Stored attributes are first gathered into a name-to-value bundle, where a repeated name
		 * keeps its last value. Each editor then gets the value under its filter key through
		 * setValue, which matches dropdown items by value or name.
		 */
		void applyScanner(ViewRow scanner) {
			TagList filterValues = scanner.getData().getAttributes();
			Bundle filterBundle = new Bundle(filterValues.size());
			for (NameValue filterValue : (Iterable<NameValue>) filterValues) {
				filterBundle.putString(filterValue.getName(), filterValue.getValue());
			}
			for (FilterEditor editor : this) {
				String value = filterBundle.getString(editor.getFilter().getKey());
				if (value != null) {
					editor.setValue(value);
				}
			}
		}


		/**
		 * Selects the first item whose name equals the given name; with no match the selection is
		 * left unchanged.
		 */
		static void selectByName(Spinner spinner, String name) {
			SpinnerAdapter adapter2 = spinner.getAdapter();
			int count = adapter2.getCount();
			for (int ii = 0; ii < count; ii++) {
				if (Logger.areEqual(((NameValue) adapter2.getItem(ii)).getName(), name)) {
					spinner.setSelection(ii);
					break;
				}
			}
		}

		/**
		 * An item matches when either its value or its name equals the argument; the first match
		 * wins and no match leaves the selection unchanged.
		 */
		static void selectByValue(Spinner spinner, String value) {
			SpinnerAdapter adapter2 = spinner.getAdapter();
			int count = adapter2.getCount();
			for (int ii = 0; ii < count; ii++) {
				NameValue item = (NameValue) adapter2.getItem(ii);
				if (Logger.areEqual(item.getValue(), value) || Logger.areEqual(item.getName(), value)) {
					spinner.setSelection(ii);
					break;
				}
			}
		}
	}

	/**
	 * Edits a filter that has a fixed list of entries, shown as a labelled spinner.
	 */
	private static class DropdownFilterEditor extends FilterEditor {
		DropdownFilterEditor(OptionList filter,
		                     LayoutInflater inflater) {
			super(filter, inflater);
		}

		@Override
		protected View createView(LayoutInflater inflater) {
			return inflater.inflate(AppResources.LayoutRes.labeled_dropdown_editor, null);
		}

		@Override
		protected View createEditor(View view, String label) {
			Spinner editor = (Spinner) view.findViewById(AppResources.IdRes.spinner);

			ArrayAdapter<NameValue> adapter = new ArrayAdapter<NameValue>(view.getContext(),
					AppResources.LayoutRes.custom_combo_text, getFilter().getEntries());
			adapter.setDropDownViewResource(AppResources.LayoutRes.simple_spinner_dropdown_item_unified);
			editor.setAdapter(adapter);
			// Starts on the filter's default index, the position getFilterValue treats as no
			// filter.
			editor.setSelection(getFilter().getDefaultIndex());

			TextView labelView = (TextView) view.findViewById(AppResources.IdRes.label);
			labelView.setText(label);
			return editor;
		}

		@Override
		String getValue() {
			return EditFiltersActLogic.getSpinnerValue((Spinner) getEditView());
		}

		@Override
		String getText3() {
			final NameValue item = (NameValue) ((Spinner) getEditView()).getSelectedItem();
			return item.getValue();
		}

		@Override
		void setText2(String text) {
			FilterEditorList.selectByName((Spinner) getEditView(), text);
		}

		@Override
		void setValue(String value) {
			FilterEditorList.selectByValue((Spinner) getEditView(), value);
		}

		/**
		 * Gives an empty value for the default position. Otherwise it uses the item's name, or its
		 * value when the name is empty. With the default at index 0, position 0 gives "", and a
		 * later item named "A" gives "A".
		 */
		@Override
		String getFilterValue() {
			Spinner spinner = (Spinner) getEditView();
			// the default entry gives an empty value
			final String value;
			if (spinner.getSelectedItemPosition() == getFilter().getDefaultIndex()) {
				value = "";
			} else {
				final NameValue item = (NameValue) spinner.getSelectedItem();
				value = Logger.isEmpty((CharSequence) item.getName()) ? item.getValue() : item.getName();
			}
			return value;
		}
	}

	/**
	 * Base editor for filters without entries: a numeric text field with the filter label as hint.
	 * The constructor calls the overridable createView and createEditor, so overrides run before
	 * any subclass fields are set and must not rely on them.
	 */
	private static class FilterEditor {
		/**
		 * Resolved once, when the class is first loaded, so the string resources must be available
		 * by then.
		 */
		private static final String capitalizationSuffix =
				" " + StringResources.getString(AppResources.StringRes.MILLIONS_R);
		private final OptionList filter;
		private final View container;
		private final View editView;

		View getContainer() {
			return container;
		}

		protected View getEditView() {
			return editView;
		}

		protected OptionList getFilter() {
			return filter;
		}

		FilterEditor(OptionList filter, LayoutInflater inflater) {
			this.filter = filter;
			container = createView(inflater);
			String text = this.filter.toString();
			// The match ignores case, so a filter whose text contains "Market Capitalization" gets
			// a space and the millions string appended to its label.
			String label = ((text.toLowerCase().indexOf("capitalization") > -1))
					? text + capitalizationSuffix
					: text;
			this.editView = createEditor(container, label);
		}

		protected View createView(LayoutInflater inflater) {
			return inflater.inflate(AppResources.LayoutRes.label_text_editor, null);
		}

		/**
		 * Creates and configures custom editor view.
		 * Must return view instance, which typically will be casted to editor type by editor implementation class
		 *
		 * @param view  view to perform edition
		 * @param label edit label
		 * @return edit view
		 */
		protected View createEditor(View view, String label) {
			TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(AppResources.IdRes.edit_text);
			// Sets a numeric keyboard that allows decimals, and a Done action, without changing
			// how the existing text is shown.
			textInputLayout.getEditText().setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
			textInputLayout.setHint(label);
			// The inner EditText is returned and kept as editView, which the text getters and
			// setters cast to TextView.
			return textInputLayout.getEditText();
		}

		/**
		 * Shows the editor only when its filter is allowed for the selected exchange.
		 *
		 * @param selected currently selected exchange
		 */
		void updateVisibility(TypedPair selected) {
			boolean seen = getManager().isAllowed(selected, filter);
			int flag = seen ? View.VISIBLE : View.GONE;
			container.setVisibility(flag);
		}

		/**
		 * Returns the edited value; for dropdowns the name of the selected item.
		 *
		 * @return edited value
		 */
		String getValue() {
			return getText3();
		}

		/**
		 * Returns the edited text; for dropdowns the value of the selected item.
		 *
		 * @return text
		 */
		String getText3() {
			final TextView textEditView = (TextView) getEditView();
			return textEditView.getText().toString();
		}

		/**
		 * Initialize view with text value.
		 *
		 * @param text Text value to show. For dropdowns the item with this name is selected.
		 */
		void setText2(String text) {
			((TextView) getEditView()).setText(text);
		}

		/**
		 * Initialize view with a filter value.
		 *
		 * @param value Value to show in view. For dropdowns value is compared to {@link NameValue#getValue()}
		 *              and to {@link NameValue#getName()}
		 */
		void setValue(String value) {
			((TextView) getEditView()).setText(value);
		}

		/**
		 * For text fields the filter value is the raw text, an empty string when nothing was
		 * typed.
		 */
		String getFilterValue() {
			return getText3();
		}
	}

	/**
	 * Scanner name, selected exchange and filter values of the editor.
	 */
	public static class EditFilterParcelable implements Parcelable {
		/**
		 * Key under which the parcelable travels in the result intent;
		 * OpenScannerLogic.handleResult and ScannerFilterSettings.parseFilters read it by this
		 * key.
		 */
		public static String extraKey = "EDIT_FILTER_PARCELABLE";
		public static final Creator<EditFilterParcelable> CREATOR = new Creator<EditFilterParcelable>() {
			@Override
			public EditFilterParcelable[] newArray(int size) {
				return new EditFilterParcelable[size];
			}

			@Override
			public EditFilterParcelable createFromParcel(Parcel in) {
				return new EditFilterParcelable(in);
			}
		};
		/**
		 * Written and read in the order name, selection, filters, and the Parcel constructor must
		 * keep that order.
		 */
		private final String name;
		private final String selection;
		private final Bundle filters;

		public String getName() {
			return name;
		}

		public String getSelection() {
			return selection;
		}

		public Bundle getFilters() {
			return filters;
		}

		private EditFilterParcelable(String name, String selection, Bundle filters) {
			this.name = name;
			this.selection = selection;
			this.filters = filters;
		}

		public EditFilterParcelable(Parcel source) {
			name = source.readString();
			selection = source.readString();
			filters = source.readBundle();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(name);
			out.writeString(selection);
			out.writeBundle(filters);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			EditFilterParcelable data = (EditFilterParcelable) o;
			// Compares all three fields, with the bundles compared through ViewUtils.bundlesEqual
			// rather than by reference.
			return Logger.areEqual(selection, data.selection)
					&& Logger.areEqual(name, data.name)
					&& ViewUtils.bundlesEqual(filters, data.filters);
		}
	}

	/**
	 * Also run by the exit dialog's discard choice.
	 */
	public void cancel() {
		setResultCode(Activity.RESULT_CANCELED);
		finishActivity();
	}
}
