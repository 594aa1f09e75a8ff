package atws.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

/**
 * Parcelable settings common to every wheel editor: the tag of the order field that opened it and
 * the wheel's title. Subclasses write these two strings first, then their own values.
 */
public abstract class BaseInitValues implements Parcelable {

    private final String m_fragmentTag;
    private final String m_title;

    protected BaseInitValues(String fragmentTag, String title) {
        m_fragmentTag = fragmentTag;
        m_title = title;
    }

    public String getFragmentTag() {
        return m_fragmentTag;
    }

    public String getTitle() {
        return m_title;
    }

    /**
     * What the editor asks when it is left with a changed value.
     */
    public String getDiscardMessage() {
        return StringResources.getString(AppResources.StringRes.WHEEL_SAVE_CHANGES);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_fragmentTag);
        parcel.writeString(m_title);
    }
}
