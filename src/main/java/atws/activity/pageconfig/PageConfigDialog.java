package atws.activity.pageconfig;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import atws.activity.dialog.OptionsDialog;
import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;

/**
 * A page's menu (the three dots): one row for each item its provider gives. Tapping a row runs
 * its action; a check box row flips its value first; a dismissing item closes the menu.
 */
public class PageConfigDialog extends OptionsDialog {

    public PageConfigDialog(Activity activity, PageConfigProvider provider, boolean loginFlow) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final PageConfigContext<? extends Object> item : provider.getContexts()) {
            View row = inflater.inflate(item.getType().getLayout(), list, false);
            ((TextView) row.findViewById(R.id.page_config_title)).setText(item.getName());
            final CheckBox check = (CheckBox) row.findViewById(R.id.page_config_check);
            check.setVisibility(item.getType().isCheckBox() ? View.VISIBLE : View.GONE);
            if (item.getType().isCheckBox()) {
                check.setChecked(Boolean.TRUE.equals(item.getValue()));
            }
            row.setEnabled(item.isEnabled());
            row.setContentDescription(item.getId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType().isCheckBox()) {
                        check.setChecked(!check.isChecked());
                        ((PageConfigContext<Boolean>) item).setValue(check.isChecked());
                    }
                    if (item.getAction() != null) {
                        item.getAction().run();
                    }
                    if (item.getType().isDismissing()) {
                        dismiss();
                    }
                }
            });
            addRow(item.getName(), row);
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        setContentView(scroll);
    }
}
