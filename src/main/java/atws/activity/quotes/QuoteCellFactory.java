/*
 * Builds the view holder for the contract column: the headline shows the row's headline or, when
 * the setting allows, the contract description, coloured by the contract symbol or the row
 * account's fifth name, else gray.
 */
package atws.activity.quotes;

import android.view.View;
import android.widget.TextView;

import utils.Logger;
import utils.TextFormatter;

import atws.app.R;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.table.BaseCellFactory;
import atws.shared.ui.table.LabelColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.BaseUIUtil;

import account2.AccountBase;
import data.contract.ContractDetails;
import data.rows.ContractRow;
import data.table.TableRow;

public class QuoteCellFactory extends BaseCellFactory {
	private final int grayColor = BaseUIUtil.getColor(R.color.GRAY);

	@Override
	public TableViewHolder createViewHolder(View view) {
		return new LabelColumn.ViewHolder(view) {
			@Override
			public void bindRow(TableRow row) {
				// Aux rows hide the headline with INVISIBLE, which keeps its space in the layout,
				// and cap it at one line instead of binding row data.
				if (row.isAuxRow()) {
					getHeadlineView().setVisibility(View.INVISIBLE);
					getHeadlineView().setMaxLines(1);
				} else {
					super.bindRow(row);
				}
			}

			@Override
			protected void bindHeadline(ContractRow row) {
				TextView textView = getHeadlineView();
				String headline = row.getHeadline();
				ContractDetails contract = row.getContractDetails();
				// without a headline, fall back to the contract description when the setting asks for it
				if (Logger.isEmpty((CharSequence)headline) && AppPersistentSettings.instance.fallbackToDescription() && contract != null) {
					headline = contract.getDescription();
				}
				// An empty headline, even after the fallback, removes the view with GONE, so it
				// takes no space.
				if (Logger.isEmpty((CharSequence)headline)) {
					getHeadlineView().setVisibility(View.GONE);
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(TextFormatter.format(headline));
					// The colour key is the contract's symbol; when that is empty it falls back to
					// the account's fifth name, and with neither the text is gray rather than a
					// colour from getColorFor.
					String accId = contract != null ? contract.getSymbol() : null;
					if (Logger.isEmpty((CharSequence)accId)) {
						AccountBase account = row.getAccount();
						if (account != null) {
							accId = account.getFifthName();
						}
					}
					textView.setTextColor(!Logger.isEmpty((CharSequence)accId) ? getColorFor(accId) : grayColor);
				}
			}
		};
	}
}
