package atws.shared.chart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.AppResources;

import charting.StudyParameter;

/**
 * The row that edits one parameter of a study: the parameter's name and, in its holder, the editor's own view.
 * The row is added to the parent; the study's model applies the value.
 */
public abstract class StudyParamEditor {
    private final View m_view;
    private final StudyParameter m_param;

    protected StudyParamEditor(View parent, StudyParameter param, StudyEditorModel model) {
        m_param = param;
        ViewGroup group = (ViewGroup) parent;
        m_view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.study_param_editor, group, false);
        ((TextView) m_view.findViewById(AppResources.id.label)).setText(param.getName());
        group.addView(m_view);
        model.addEditor(this);
    }

    public View getView() {
        return m_view;
    }

    protected String getParamName() {
        return m_param.getName();
    }

    protected void addEditorView(ViewGroup holder, View editorView) {
        holder.addView(editorView);
    }

    /** Writes the editor's value to the parameter. */
    public abstract void applySelection();
}
