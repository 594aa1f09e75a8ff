package atws.shared.activity.alerts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import atws.shared.activity.orders.OrderFieldEditor;

/**
 * The alert's expiry: the date and time buttons pick it, the value text shows it; read-only it shows a text instead
 * (the alert does not expire).
 */
public class ExpiryPanel extends OrderFieldEditor<Object> {

    private static final String FORMAT = "yyyyMMdd-HH:mm:ss";

    private final Calendar m_expiry = Calendar.getInstance();
    private final TextView m_valueView;
    private final View m_dateButton;
    private final View m_timeButton;
    private String m_text;

    public ExpiryPanel(final Activity activity, View holder, int dateButtonId, int timeButtonId, int valueId, ItemCallback callback) {
        super(activity, null, holder, valueId, valueId, callback);
        m_valueView = (TextView) holder.findViewById(valueId);
        m_dateButton = holder.findViewById(dateButtonId);
        m_timeButton = holder.findViewById(timeButtonId);
        m_dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        m_expiry.set(year, month, day);
                        changed();
                    }
                }, m_expiry.get(Calendar.YEAR), m_expiry.get(Calendar.MONTH), m_expiry.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        m_timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        m_expiry.set(Calendar.HOUR_OF_DAY, hour);
                        m_expiry.set(Calendar.MINUTE, minute);
                        changed();
                    }
                }, m_expiry.get(Calendar.HOUR_OF_DAY), m_expiry.get(Calendar.MINUTE), true).show();
            }
        });
    }

    private void changed() {
        m_text = null;
        show();
        getCallback().onChanged(this, m_expiry);
    }

    /**
     * A Calendar sets the expiry (then refreshView, where the alert's panel decides how it shows); a text is shown
     * instead of it (while read-only).
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Calendar) {
            m_expiry.setTimeInMillis(((Calendar) value).getTimeInMillis());
            m_text = null;
        } else {
            m_text = value != null ? value.toString() : null;
        }
        show();
        if (value instanceof Calendar) {
            refreshView();
        }
    }

    @Override
    public Object getValue() {
        return m_expiry;
    }

    /**
     * The expiry as the server takes it, or null while the alert does not expire.
     */
    public String getStringValue() {
        return isReadOnly() ? null : new SimpleDateFormat(FORMAT, Locale.US).format(m_expiry.getTime());
    }

    @Override
    public void bindData(Object data) {
        if (data instanceof conditions.ConditionData) {
            String expiry = ((conditions.ConditionData) data).getExpiry();
            if (expiry != null) {
                try {
                    m_expiry.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(expiry));
                    m_text = null;
                    show();
                } catch (java.text.ParseException e) {
                    // an expiry of another form keeps the current one
                }
            }
            refreshView();
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        if (m_dateButton != null) {
            m_dateButton.setEnabled(!readOnly);
            m_timeButton.setEnabled(!readOnly);
        }
        show();
    }

    private void show() {
        if (m_valueView != null) {
            m_valueView.setText(m_text != null && isReadOnly() ? m_text
                : java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(m_expiry.getTime()));
        }
    }

    public void dispose() {
        m_dateButton.setOnClickListener(null);
        m_timeButton.setOnClickListener(null);
    }
}
