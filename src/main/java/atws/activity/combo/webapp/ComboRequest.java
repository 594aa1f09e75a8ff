package atws.activity.combo.webapp;

import utils.Logger;

import webapp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handshake request carrying the "CMB" object:
 * UCO, UST, SMB, optional UEX, STY and optional STN
 */
public class ComboRequest extends BaseRequest {

    private final String underlyingConid;     //	UCO	undrelying conid
    private final String symbol;                  //	SMB	Symbol for the instrument
    private final String underlyingSecType;   //	UST	undrelying security type
    private final String exchange;           //	UEX	optional, market exchange
    private final String secType;             // STY
    private final JSONObject secTypeDetails;  //	STN	optional

    public ComboRequest(String conid, String symbol, String undSecType, String exch, String secType, JSONObject cs) {
        super("1", null);

        underlyingConid = conid;
        this.symbol = symbol;
        underlyingSecType = undSecType;
        exchange = exch;
        this.secType = secType;
        secTypeDetails = cs;
    }

    @Override
    protected void populate(JSONObject mainJSON) throws JSONException {
        // The result looks like {"CMB": {...}}. UCO, UST, SMB and STY are always put, and org.json
        // drops a key whose value is null.
        JSONObject combo = new JSONObject();
        mainJSON.put("CMB", combo);
        combo.put("UCO", underlyingConid);
        combo.put("UST", underlyingSecType);
        combo.put("SMB", symbol);
        // UEX is left out when the exchange is null or empty.
        if (Logger.isNotEmpty((CharSequence) exchange)) {
            combo.put("UEX", exchange);
        }
        combo.put("STY", secType);
        // STN carries the combo settings read from preferences, or the ones last saved by the web
        // page.
        if (secTypeDetails != null) {
            combo.put("STN", secTypeDetails);
        }
    }
}
