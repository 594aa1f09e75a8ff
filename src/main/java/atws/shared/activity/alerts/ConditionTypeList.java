/*
 * An editor section that holds no value of its own and offers add-condition buttons. The plain add
 * button sends the logic code "n", the or button "o" and the and button "a", each passed to the
 * edit view's setMessage. setAddButtonsVisible switches between the plain button and the or/and
 * pair, and AlertPanel calls it with true when no conditions exist. Item loading and binding are
 * empty, and getValue returns getDefaultType, which is null unless overridden.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.view.View;

import conditions.ConditionType;

import atws.shared.R;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ConditionTypeList extends OrderFieldEditor {

    private final View addCondition, addConditionOr, addConditionAnd;
    private AlertEditView editView;

    public ConditionTypeList(AlertEditView target, ArrayList<ConditionType> items, View holder, int holderId) {
        // A resource id of -1 and the default item callback are passed, so this section does not
        // report changes through the panel's changeListener.
        super(target.getActivity(), items, holder, holderId, -1, OrderFieldEditor.ItemCallback.DEFAULT);
        editView = target;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view other than the and/or buttons maps to "n", which covers the plain add
                // button.
                onAddClicked(view == ConditionTypeList.this.addConditionAnd ? "a" :
                        view == ConditionTypeList.this.addConditionOr ? "o" :
                                "n");
            }
        };
        addCondition = holder.findViewById(R.id.add_condition);
        addCondition.setOnClickListener(listener);
        addConditionOr = holder.findViewById(R.id.add_condition_or);
        addConditionOr.setOnClickListener(listener);
        addConditionAnd = holder.findViewById(R.id.add_condition_and);
        addConditionAnd.setOnClickListener(listener);
    }

    public ConditionType getDefaultType() {
        return null;
    }

    protected String getTypeName(ConditionType type) {
        return type.displayName();
    }

    @Override
    public void bindData(Object data) {
    }

    @Override
    protected void onItemSelect(Object selected) {
        onConditionSelected((ConditionType) selected);
    }

    protected void onConditionSelected(ConditionType mode) {
    }

    protected ConditionType parseConditionType(String value) {
        return ConditionType.parse(value);
    }

    @Override
    protected Object parseCondition(String value) {
        return parseConditionType(value);
    }

    @Override
    protected void initItems(Activity activity, List items) {

    }

    @Override
    protected void applyValue(Object data) {
        ConditionType type = (ConditionType) data;
        bindConditionType(type);
    }

    protected void bindConditionType(ConditionType type) {

    }

    @Override
    protected String getItemText(Object item) {
        return getTypeName((ConditionType) item);
    }

    @Override
    protected void refreshItems() {
    }

    @Override
    protected void setItems(List items) {
    }

    /**
     * Never editable, so this section is not treated as a user input field.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public Object getValue() {
        return getDefaultType();
    }

    /**
     * true shows only the plain add button (used when there are no conditions); false shows the or
     * and and buttons instead.
     */
    public void setAddButtonsVisible(boolean andAll) {
        ViewUtils.setVisible(addCondition, andAll);
        ViewUtils.setVisible(addConditionOr, !andAll);
        ViewUtils.setVisible(addConditionAnd, !andAll);
    }

    private void onAddClicked(String logicBind) {
        editView.setMessage(logicBind);
    }
}
