/*
 * Edits a double study parameter through a numeric adapter built from the parameter's min, max and
 * step. applyValue passes the text to the parameter, and any exception from it is logged rather
 * than rethrown.
 */
package atws.shared.chart;

import android.content.Context;
import android.view.View;

import atws.shared.ui.editor.NumericEditModel;
import charting.StudyParameter;
import utils.Logger;

public class NumericEditor extends StudyValueEditor {

    private final StudyParameter.DoubleParameter model;

    public NumericEditor(Context context, View parent, StudyParameter.DoubleParameter model, StudyEditorModel modelStudy) {
        super(parent, model, modelStudy);
        this.model = model;

        // init UI
        double step = this.model.getStep();
        NumericEditModel editModel = new NumericEditModel(context, this.model.getMin(), this.model.getMax(), step, 2);
        getValueView().setAdapter(editModel);
    }

    @Override
    protected void applyValue(String newValue) {
        // A rejected value only produces a log entry, and the editor keeps running.
        try {
            model.setValue(newValue);
        } catch (Exception e) {
            Logger.err("unable to parse Double value '" + newValue + "' : " + e, e);
        }
    }
}
