package atws.shared.activity.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import conditions.ConditionData;

/**
 * One alert condition handed between the alert editor and the condition editor in an intent.
 */
public class ConditionInfoParcelableWrapper implements Parcelable {

    private final ConditionData.ConditionDataItem m_condition;

    public ConditionInfoParcelableWrapper(ConditionData.ConditionDataItem condition) {
        m_condition = condition;
    }

    public ConditionData.ConditionDataItem getData() {
        return m_condition;
    }

    public ConditionData.ConditionDataItem getCondition() {
        return m_condition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(m_condition.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<ConditionInfoParcelableWrapper> CREATOR = new Creator<ConditionInfoParcelableWrapper>() {
        @Override
        public ConditionInfoParcelableWrapper createFromParcel(Parcel source) {
            try {
                return new ConditionInfoParcelableWrapper(ConditionData.ConditionDataItem.fromJson(new JSONObject(source.readString())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ConditionInfoParcelableWrapper[] newArray(int size) {
            return new ConditionInfoParcelableWrapper[size];
        }
    };
}
