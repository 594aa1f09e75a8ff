package atws.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;

/**
 * The screen that creates a scanner or edits its filters, as its logic uses it.
 */
public interface ScannerActivity2 {
    Intent getIntent();

    void setTitle(int titleId);

    void setTitleResource(int resId);

    void showDialog(int id);

    Activity getContractView();

    default Activity getHostActivity() {
        return getContractView();
    }
}
