/*
 * Edits a choice study parameter with a spinner. The constructor inflates a choice row into the
 * editor holder, fills the spinner with the parameter's choices for this parameter name and
 * selects the current value. applySelection writes the chosen text back into the parameter.
 */
package atws.shared.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import atws.shared.AppResources;
import charting.StudyParameter;

import java.util.Arrays;
import java.util.List;

public class StudyChoiceEditor extends StudyParamEditor {

    private final StudyParameter.ChoiceParameter paramModel;
    private final Spinner dropDown;
    private ArrayAdapter<String> adapter;

    public StudyChoiceEditor(View parent, StudyParameter.ChoiceParameter paramModel, StudyEditorModel model) {
        super(parent, paramModel, model);
        this.paramModel = paramModel;

        Context context = parent.getContext();
        ViewGroup valueContainer = (ViewGroup) getView().findViewById(AppResources.IdRes.study_param_editor_holder);
        View entry = LayoutInflater.from(context).inflate(AppResources.LayoutRes.study_param_choice, valueContainer, false);
        addEditorView(valueContainer, entry);

        dropDown = (Spinner) entry.findViewById(AppResources.IdRes.dropDown);

        String paramName = getParamName();

        String[] items = paramModel.getChoices(paramName).values();
        // A fixed-size list view over the choices array backs the adapter.
        List<String> options = Arrays.asList(items);
        adapter = new ArrayAdapter<String>(context, AppResources.LayoutRes.support_simple_spinner_dropdown_item, options);
        dropDown.setAdapter(adapter);

        // update the UI
        int selection = paramModel.indexOf(paramName);
        // indexOf gives -1 when the current value is not among the choices, and the spinner then
        // falls back to the first entry.
        dropDown.setSelection(selection == -1 ? 0 : selection);
    }

    @Override
    public void applySelection() {
        String selectedItem = (String) dropDown.getSelectedItem();
        paramModel.setValue(selectedItem);
    }
}
