/*
 * Request whose JSON parameters gain a "CEX" entry only when a non-null value was given at
 * construction; otherwise addParams adds nothing.
 */
package atws.activity.webdrv;

import webapp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that carries an optional CEX value
 */
public class CexRequest extends BaseRequest {

    private final String cex;

    public CexRequest(String address, String verb, String cex) {
        super(address, verb);
        this.cex = cex;
    }

    @Override
    protected void addParams(JSONObject jo) throws JSONException {
        if (cex != null) {
            jo.put("CEX", cex);
        }
    }        

}
