package atws.shared.activity.orders;

import android.view.View;
import android.widget.CompoundButton;

/**
 * An on/off row of a form (the alert editor's expires, repeatable and outside-hours rows): a switch with its label
 * in a holder of the screen. Turning the switch (or tapping the row) sets the value as the user's and tells the
 * callback; a value set by the code turns the switch without telling it.
 */
public class SwitchOrderItem extends OrderFieldEditor<Boolean> {

    private boolean updating;

    public SwitchOrderItem(OrderView target, int holderId, int rowId, int switchId, int labelId, ItemCallback callback) {
        super(target.getActivity(), null, target.findViewById(holderId), switchId, labelId, callback);
        if (getControl() instanceof CompoundButton) {
            final CompoundButton button = (CompoundButton) getControl();
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    if (!updating) {
                        onUserValue(Boolean.valueOf(checked));
                    }
                }
            });
            View row = getView() != null ? getView().findViewById(rowId) : null;
            if (row != null && row != button) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (button.isEnabled()) {
                            button.toggle();
                        }
                    }
                });
            }
        }
    }

    /**
     * The row's holder.
     */
    public View getView() {
        return getRootView();
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE.equals(super.getValue());
    }

    @Override
    protected void setSelection(Boolean value) {
        if (getControl() instanceof CompoundButton) {
            updating = true;
            ((CompoundButton) getControl()).setChecked(Boolean.TRUE.equals(value));
            updating = false;
        }
        applyValue(value);
    }

    @Override
    public String valueText() {
        return String.valueOf(getValue());
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    protected void updateEditMode() {
        if (getControl() != null) {
            getControl().setEnabled(!isReadOnly());
        }
    }

    /**
     * The label keeps its title; the switch shows the value.
     */
    @Override
    public void refreshField() {
    }
}
