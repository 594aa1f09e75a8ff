package atws.activity.selectcontract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import account2.Control;

import atws.app.R;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import contract.ComboGroup;
import contract.CommandCallback;
import contract.ContractBase;
import contract.ContractFilterRequest;
import contract.ContractList;
import contract.SecTypeResponse;
import contract.SymbolSearchRequest;

import messages.fix.FixTags;

import utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contract search: the symbol typed is looked up on the trading server and its contracts are
 * listed, or the app's "no match" text. The contract picked goes on to the screen the caller names
 * ("atws.selectcontract.redirect_to"), back to the screen that asked for it, or to its details. In
 * local search mode (a watchlist, the portfolio) the text typed goes back to the screen that asked.
 */
public class QueryContractActivity extends AppCompatActivity implements LocalSearch {
    private EditText m_queryView;
    private TextView m_noMatchView;
    private ArrayAdapter<String> m_adapter;
    private final List<Object> m_rows = new ArrayList<>();
    private SearchMode m_localMode;

    /**
     * A company's sec type picked here, for the contract selection screen to narrow down.
     */
    private static Object[] s_pickedSecType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_contract);
        m_queryView = (EditText) findViewById(R.id.query_text);
        m_noMatchView = (TextView) findViewById(R.id.query_no_match);
        ListView resultsView = (ListView) findViewById(R.id.query_results);
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultsView.setAdapter(m_adapter);
        resultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(m_rows.get(position));
            }
        });

        Intent intent = getIntent();
        m_localMode = (SearchMode) intent.getSerializableExtra("atws.selectcontract.local_search_mode");
        String hint = intent.getStringExtra("atws.selectcontract.local_search_text");
        if (hint != null) {
            m_queryView.setHint(hint);
        }
        m_queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        String query = intent.getStringExtra("atws.form.selectcontract.contractQuery");
        if (savedInstanceState == null && Logger.isNotEmpty(query)) {
            m_queryView.setText(query);
            search(query);
        }
    }

    /**
     * Runs the search for the text: on the server, or, in local search mode, back to the caller.
     */
    public void search(final String text) {
        if (Logger.isEmpty(text)) {
            return;
        }
        if (m_localMode != null) {
            Intent data = new Intent();
            data.putExtra("atws.selectcontract.local_search_text", text);
            data.putExtra("atws.selectcontract.local_search_mode", m_localMode);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        m_rows.clear();
        m_adapter.clear();
        m_noMatchView.setVisibility(View.GONE);
        Control.getInstance().requestContractData(text, SymbolSearchRequest.SearchType.SYMBOL, null, new CommandCallback() {
            @Override
            public void onSuccess(final ContractList list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResults(list.getItems());
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Logger.warn("contract search failed for '" + text + "': " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResults(new ArrayList<ContractBase>());
                    }
                });
            }
        });
    }

    private void showResults(List<ContractBase> results) {
        m_rows.clear();
        List<String> labels = new ArrayList<>();
        for (ContractBase item : results) {
            if (item instanceof ComboGroup) {
                for (Object secType : ((ComboGroup) item).getLegs()) {
                    if (!shows(((ContractFilterRequest) secType).getRequestTag(), true)) {
                        continue;
                    }
                    m_rows.add(new Object[] {item, secType});
                    labels.add(label(item, ((ContractFilterRequest) secType).getRequestTag()));
                }
            } else if (item instanceof SecTypeResponse && shows(((SecTypeResponse) item).getSummary(), false)) {
                m_rows.add(item);
                labels.add(label(item, ((SecTypeResponse) item).getSummary()));
            }
        }
        m_adapter.clear();
        m_adapter.addAll(labels);
        m_noMatchView.setVisibility(m_rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The caller's filters: a contract of a sec type in secTypeFilter is left out, and a company's sec type is
     * offered when companySearchSecTypes names it (all when it is not given) and secTypeFilterSecondary does not.
     */
    private boolean shows(String secType, boolean company) {
        Intent intent = getIntent();
        String[] left = intent.getStringArrayExtra(company ? "atws.form.selectcontract.secTypeFilterSecondary" : "atws.form.selectcontract.secTypeFilter");
        String offered = intent.getStringExtra("atws.form.selectcontract.companySearchSecTypes");
        return (left == null || !Arrays.asList(left).contains(secType))
                && (!company || offered == null || Arrays.asList(offered.split(";")).contains(secType));
    }

    private static String label(ContractBase item, String secType) {
        StringBuilder label = new StringBuilder(Logger.nullToEmpty(FixTags.SYMBOL.read(item)));
        if (Logger.isNotEmpty(secType)) {
            label.append(' ').append(secType);
        }
        if (Logger.isNotEmpty(item.getExchange())) {
            label.append(' ').append(item.getExchange());
        }
        String company = FixTags.COMPANY_NAME.read(item);
        if (Logger.isNotEmpty(company)) {
            label.append(" - ").append(company);
        }
        return label.toString();
    }

    private void pick(Object row) {
        if (row instanceof Object[]) {
            pickSecType((Object[]) row);
            return;
        }
        ContractBase item = (ContractBase) row;
        String symbol = FixTags.SYMBOL.read(item);
        String secType = item instanceof SecTypeResponse ? ((SecTypeResponse) item).getSummary() : null;
        onContractSelected(new ContractSelectedParcelable(symbol, secType, item.getExchange(), null,
                FixTags.COMPANY_NAME.read(item), null, symbol, null, FixTags.CONIDEX.read(item)));
    }

    /**
     * A company's sec type whose contracts the user narrows down (exchange, expiry, right, strike):
     * the contract selection screen does it and hands the contract on as this screen was asked to.
     */
    private void pickSecType(Object[] companyAndSecType) {
        s_pickedSecType = companyAndSecType;
        Intent intent = new Intent().setClassName(this, "atws.activity.selectcontract.ContractSelectActivity");
        intent.putExtras(getIntent());
        if (getCallingActivity() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else {
            startActivity(intent);
        }
    }

    /**
     * The company and sec type picked last, once.
     */
    static Object[] takePickedSecType() {
        Object[] picked = s_pickedSecType;
        s_pickedSecType = null;
        return picked;
    }

    void onContractSelected(ContractSelectedParcelable contract) {
        SelectContractBaseActivity.openSelected(this, contract);
    }
}
