package atws.activity.combo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.selectcontract.QueryContractActivity;

import contract.SecType;

/**
 * The option chain of an underlying: it hands on to the contract search for the underlying's
 * symbol, where its options (or futures options) are narrowed down by expiry, right and strike,
 * and the contract picked opens its details, or goes back to the screen that asked when it asks as the target.
 */
public class OptionChainActivity extends Activity {

    public static Intent createIntent(Context context, String conidEx, String symbol, String secType, boolean targetActivity) {
        Intent intent = new Intent(context, OptionChainActivity.class);
        intent.putExtra("atws.activity.conidExchange", conidEx);
        intent.putExtra("atws.activity.symbol", symbol);
        // no contract of any type directly: only the underlying's options (or futures options) of its company
        intent.putExtra("atws.form.selectcontract.secTypeFilter", SecType.joinCodes(SecType.getSupportedTypes()).split(";"));
        intent.putExtra("atws.form.selectcontract.companySearchSecTypes", secType);
        intent.putExtra("atws.selectcontract.target.activity", targetActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, QueryContractActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("atws.form.selectcontract.contractQuery", getIntent().getStringExtra("atws.activity.symbol"));
        if (getIntent().getBooleanExtra("atws.selectcontract.target.activity", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intent);
        finish();
    }
}
