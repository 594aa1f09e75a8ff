package atws.shared.chart;

import android.view.View;
import android.view.ViewGroup;

import atws.shared.AppResources;
import atws.shared.ui.editor.NumericEditModel;
import atws.shared.ui.editor.TwsSpinnerEditor;

import charting.StudyParameter;

/**
 * The row that edits a number parameter of a study on a spinner of values; applied, the picked value's text goes
 * to applyValue.
 */
public abstract class StudyValueEditor extends StudyParamEditor {
    private final TwsSpinnerEditor<NumericEditModel> m_valueView;

    protected StudyValueEditor(View parent, StudyParameter param, StudyEditorModel model) {
        super(parent, param, model);
        ViewGroup holder = (ViewGroup) getView().findViewById(AppResources.IdRes.study_param_editor_holder);
        m_valueView = new TwsSpinnerEditor<>(parent.getContext());
        addEditorView(holder, m_valueView);
    }

    protected TwsSpinnerEditor<NumericEditModel> getValueView() {
        return m_valueView;
    }

    @Override
    public void applySelection() {
        Object selected = m_valueView.getSelectedItem();
        if (selected != null) {
            applyValue(selected.toString());
        }
    }

    protected abstract void applyValue(String newValue);
}
