/*
 * Starts a screen whose result comes back tagged with requestCode.
 */
package atws.shared.services;

import android.content.Intent;

public interface ActivityStarter {
    void startActivityForResult(Intent intent, int requestCode);
}
