package atws.shared.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart study being edited: the editors of its parameters; applied, each editor writes its value back.
 */
public class StudyEditorModel {
    private final String m_name;
    private final List<StudyParamEditor> m_editors = new ArrayList<>();

    public StudyEditorModel(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    void addEditor(StudyParamEditor editor) {
        m_editors.add(editor);
    }

    /** Writes every editor's value back to its parameter. */
    public void apply() {
        for (StudyParamEditor editor : m_editors) {
            editor.applySelection();
        }
    }
}
