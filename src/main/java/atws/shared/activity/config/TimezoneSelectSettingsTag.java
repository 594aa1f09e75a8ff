package atws.shared.activity.config;

import android.content.Context;

/**
 * The settings row of the time zone (the row the selector opens from): its context, and the subtitle that tells
 * the zone chosen.
 */
public interface TimezoneSelectSettingsTag {

    Context getContext();

    void setSubtitle(CharSequence subtitle);
}
