/*
 * Collects a phone number, its type and its country, and hands them to the listener set by
 * setListener. Countries are built once in onCreateFragment from every ISO country code and sorted
 * by display name, ignoring case. That sorted array feeds both the autocomplete adapter and the
 * binary search that turns the typed name back into a country code. A text watcher keeps
 * validCountry in step with the country field, and submit only builds a PhoneNumber while that
 * flag is true; otherwise it puts an error on the country field. Across a restore,
 * createFragmentView raises the autocomplete threshold and onViewCreatedGuarded puts it back, both
 * keyed on a flag written in saveInstanceState.
 */
package atws.activity.ibkey.enableuser;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Spinner;

import utils.Logger;

import atws.activity.ibkey.ClientSession;
import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.model.phone.PhoneNumber;
import atws.shared.resources.StringResources;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.ui.table.StringMatcher;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class IbKeyAddPhoneFragment extends IbKeyBaseFragment {

    /** All ISO countries, sorted by display name. */
    private Country[] countries;

    private Spinner phoneTypeSpinner;

    private TextInputLayout phoneNumberLayout;

    private TextInputLayout localeLayout;

    /**
     * True only while the country text names a country in full, ignoring case. It is recomputed
     * after every edit and read by submit and the focus listener.
     */
    private boolean validCountry;

    /**
     * May be null; submit then does nothing even when the country is valid.
     */
    private PhoneSubmitListener listener;

    private AutoCompleteTextView localeInput;

    /** Autocomplete threshold to restore once the view has been created. */
    private int savedThreshold;

    /**
     * One instance serves both the field's validator hook and the text watcher, so both judge the
     * text the same way.
     */
    private final CountryValidator countryValidator = new CountryValidator();

    public IbKeyAddPhoneFragment() {}

    public void setListener(PhoneSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one Country per ISO code, each resolving its localized and English names, then sorts
     * by localized name so findCountryCode can binary search. This must run before
     * createFragmentView, which copies the array into the adapter.
     */
    private void loadCountries() {
        String[] locales = Locale.getISOCountries();
        
        countries = new Country[locales.length];
        for (int i=0; i< locales.length; i++) {
            String iso = locales[i];
            countries[i] = new Country(iso);
        }
        // Sort now, search later
        Arrays.sort(countries);
    }

    /**
     * Binary searches the sorted array with a probe Country that has an empty code and the given
     * name. Sorting and searching both use compareToIgnoreCase on the localized name, so only a
     * whole-name match counts, with case ignored. A prefix, or an English name that differs from
     * the localized one, returns null.
     */
    private String findCountryCode(String countryText) {
        Country find = new Country("", countryText);
        int foundIndex = Arrays.binarySearch(countries, find);
        return foundIndex >= 0 ? countries[foundIndex].code : null;
    }
    
    /**
     * The code is looked up again from the current text rather than cached; validCountry being
     * true means the lookup finds one. The selected item is cast to PhoneType because the spinner
     * adapter holds only PhoneType values.
     */
    private void submit() {
        if (listener != null && validCountry) {
            String countryCode = findCountryCode(localeInput.getText().toString());
            String phoneNumber = phoneNumberLayout.getEditText().getText().toString();
            PhoneNumber.PhoneType type = (PhoneNumber.PhoneType) phoneTypeSpinner.getSelectedItem();
            PhoneNumber pn = new PhoneNumber(phoneNumber, countryCode, type);
            listener.onActivationClicked(pn);
        } else if (!validCountry) {
            localeLayout.setError(StringResources.getString(R.string.IBKEY_INVALID_COUNTRY));
        }
    }

    @Override
    protected void onCreateFragment(Bundle state) {
        loadCountries();
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View fragmentView = inflater.inflate(R.layout.ibkey_addphone_fragment, container, false);

        localeLayout = (TextInputLayout) fragmentView.findViewById(R.id.localeInputLayout);
        localeInput = (AutoCompleteTextView) localeLayout.getEditText();
        // The adapter gets its own list built from the array, so its filtering replaces entries in
        // that list and never touches the array that findCountryCode searches.
        ArrayList<Country> countriesList = new ArrayList<>();
        countriesList.addAll(Arrays.asList(countries));
        CountryAdapter adapter = new CountryAdapter(inflater.getContext(), countriesList);
        localeInput.setAdapter(adapter);
        localeInput.setValidator(countryValidator);
        localeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every text change, including text set by picking a suggestion, so
                // validCountry always matches what the field shows.
                validCountry = countryValidator.isValid(s);
            }
        });
        localeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The error appears only when focus leaves a non-empty invalid field; gaining
                // focus, an empty field or a valid name clears it.
                if (!hasFocus && !validCountry && localeInput.getText().length() != 0) {
                    localeLayout.setError(StringResources.getString(R.string.IBKEY_INVALID_COUNTRY));
                } else {
                    clearError(localeLayout);
                }
            }
        });
        // Keep the autocomplete popup from opening on restore; the threshold is restored in onViewCreated
        if (state != null && !state.getBoolean("autocompletePopupShown")) {
            // No amount of text reaches a threshold of Integer.MAX_VALUE, so restored text cannot
            // open the suggestion popup. savedThreshold keeps the old value until
            // onViewCreatedGuarded.
            savedThreshold = localeInput.getThreshold();
            localeInput.setThreshold(Integer.MAX_VALUE);
        }

        phoneNumberLayout = (TextInputLayout) fragmentView.findViewById(R.id.phoneNumberInputLayout);
        phoneNumberLayout.getEditText().setFilters(new InputFilter[] { new ClientSession() });

        phoneTypeSpinner = (Spinner) fragmentView.findViewById(R.id.phoneTypeSpinner);
        // The spinner lists every PhoneType constant in declaration order.
        ArrayAdapter<PhoneNumber.PhoneType> phoneTypeAdapter = new ArrayAdapter<PhoneNumber.PhoneType>(inflater.getContext(),
                R.layout.simple_spinner_dropdown_item_unified, PhoneNumber.PhoneType.values());
        phoneTypeSpinner.setAdapter(phoneTypeAdapter);

        View button = fragmentView.findViewById(R.id.activationButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(v);
                submit();
            }
        });

        // The keyboard's done action on the phone field submits like the button does, but does not
        // hide the keyboard first.
        ActivityHelper.setOnDoneAction(getContext(), phoneNumberLayout.getEditText(), new Runnable() {
            @Override
            public void run() {
                submit();
            }
        });
        return fragmentView;
    }

    @Override
    protected void onViewCreatedGuarded(View view, Bundle state) {
        // Same test as in createFragmentView, so the threshold is put back only when it was raised
        // there.
        if (state != null && !state.getBoolean("autocompletePopupShown")) {
            localeInput.setThreshold(savedThreshold);
        }
        watchForChanges(phoneNumberLayout);
    }

    @Override
    protected void saveInstanceState(Bundle state) {
        // Records whether suggestions were open, so the next createFragmentView knows whether to
        // suppress them.
        state.putBoolean("autocompletePopupShown", localeInput.isPopupShowing());
    }

    /**
     * Sets an error message on the phone number field for the host to use; nothing in this class
     * calls it.
     */
    public void showPhoneError(String error) {
        phoneNumberLayout.setError(error);
    }

    /**
     * Valid means findCountryCode finds the text, that is, an exact case-insensitive localized
     * country name. fixText returns the text unchanged.
     */
    private class CountryValidator implements AutoCompleteTextView.Validator {
        @Override
        public boolean isValid(CharSequence text) {
            return findCountryCode(text.toString()) != null;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // Invalid text is left as typed
            return invalidText;
        }
    }

    /**
     * Ordered by localized name, ignoring case. The two-argument constructor leaves englishName
     * null and serves only as a search probe; every listed country comes from the one-argument
     * constructor, so the filter can read both names.
     */
    private static class Country implements Comparable {
        String code;
        String name;
        // Allows filtering by the English name as well as the localized one.
        String englishName;

        @Override
        public int compareTo(Object another) {
            return compareByName((Country) another);
        }

        Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Uses a locale that carries only a country: name comes out in the device's default
         * language and englishName in English.
         */
        Country(String code) {
            this.code = code;
            Locale userLocale = new Locale("", this.code);
            name = userLocale.getDisplayCountry();
            englishName = userLocale.getDisplayCountry(Locale.ENGLISH);
        }

        @Override
        public String toString() {
            // ArrayAdapter rows and the text put into the field on picking a suggestion both come
            // from this. The field therefore ends up holding the localized name that
            // findCountryCode looks up.
            return name;
        }

        public int compareByName(Country another) {
            return this.name.compareToIgnoreCase(another.name);
        }
    }

    interface PhoneSubmitListener {
        void onActivationClicked(PhoneNumber phoneNumber);
    }

    /**
     * Adapter with a custom filter that matches countries by localized and English name.
     */
    private static class CountryAdapter extends ArrayAdapter {

        /**
         * Unfiltered copy taken at construction; every filter pass searches this list, not the
         * shown one.
         */
        private final ArrayList<Country> allCountries;

        // Currently shown (filtered) countries.
        private ArrayList<Country> shownCountries;

        /**
         * Created on the first getFilter call and reused afterwards.
         */
        private CountryFilter countryFilter;

        private CountryAdapter(Context context, ArrayList<Country> countries) {
            super(context, R.layout.simple_spinner_dropdown_item_unified, countries);
            shownCountries = countries;
            allCountries = new ArrayList<>(shownCountries);
        }

        /**
         * Count and items come from shownCountries rather than ArrayAdapter's own list, so the
         * dropdown reflects the latest filter result.
         */
        public int getCount() {
            return shownCountries.size();
        }

        /**
         * Returns the shown country at the given position.
         * */
        public Country getCountry(int position) {
            return shownCountries.get(position);
        }


        @Override
        public Object getItem(int position) {
            return getCountry(position);
        }

        @Override
        public Filter getFilter() {
            if (countryFilter == null) {
                countryFilter = new CountryFilter();
            }
            return countryFilter;
        }

        private class CountryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty constraint shows every country, in a fresh copy so the shown list never
                // aliases allCountries.
                if (Logger.isEmpty(constraint)) {
                    ArrayList<Country> list = new ArrayList<>(allCountries);
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    // Example: typing "  Ger" gives the prefix "ger". An English name "Germany"
                    // matches in the first pass and "Algeria" only in the second, so Germany is
                    // listed first.
                    final String prefix = stripLeadingWhitespace(constraint.toString().toLowerCase());
                    ArrayList<Country> results = new ArrayList<>();
                    // Do all the "startsWith" matches first
                    StringMatcher<String> startsWith = new StringMatcher<String>() {
                        @Override
                        public boolean matches(String value) {
                            return value.startsWith(prefix);
                        }
                    };
                    for (Country country: allCountries) {
                        addMatches(results, country, startsWith);
                    }
                    // then do the "contains" checks.
                    StringMatcher<String> contains = new StringMatcher<String>() {
                        @Override
                        public boolean matches(String value) {
                            return value.contains(prefix);
                        }
                    };
                    // The second pass only adds countries the first pass missed, so countries
                    // whose names start with the prefix stay ahead of those that merely contain
                    // it.
                    for (Country country: allCountries) {
                        addMatches(results, country, contains);
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                }
                return filterResults;
            }

            /**
             * A country is added at most once, even when both its names match or both passes match
             * it. The results.contains check scans the list on each call.
             */
            private void addMatches(ArrayList<Country> results, Country country, StringMatcher<String> matcher) {
                // Match on both the localized name and the English name.
                if (matcher.matches(country.name.toLowerCase())  && !results.contains(country)) {
                    results.add(country);
                }
                if (matcher.matches(country.englishName.toLowerCase())  && !results.contains(country)) {
                    results.add(country);
                }
            }

            /**
             * Drops leading characters at or below a space, covering spaces, tabs and control
             * characters. Trailing whitespace is kept, so "ger " does not match "germany".
             */
            private String stripLeadingWhitespace(String search) {
                int length = search.length();
                int index = 0;
                while (index < length && search.charAt(index) <= ' ') {
                    index++;
                }
                if (index > 0) {
                    return search.substring(index, search.length());
                }
                return search;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null results value is treated as an empty list. When nothing matches, the data
                // set is invalidated instead of marked as changed.
                shownCountries = results.values != null ? (ArrayList<Country>) results.values : new ArrayList<Country>();
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
