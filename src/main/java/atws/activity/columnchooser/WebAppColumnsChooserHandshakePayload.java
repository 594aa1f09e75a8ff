/*
 * Builds the opening message to the column web app. The message is a "CLM" object that holds the
 * web table id for the layout type and an "SLC" array of numeric ids for the layout's current
 * columns. Names become ids through ColumnIdMapping, which WebAppColumnsDescriptorDownloadPayload
 * loads from columns.json.
 */
package atws.activity.columnchooser;

import utils.Logger;

import webapp.BaseRequest;

import atws.shared.columns.WebAppTableIds;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.ColumnLayoutManager;

import java.util.ArrayList;
import java.util.List;

import messages.FixMessageBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webcolumns.ColumnIdMapping;

public class WebAppColumnsChooserHandshakePayload extends BaseRequest {
    private final String layoutId;
    private final String layoutType;

    public WebAppColumnsChooserHandshakePayload(String layoutId2, String layoutType2) {
        // The base request gets the fixed value "1" and the current FIX session id.
        super("1", null, FixMessageBuffer.sessionId());

        layoutId = layoutId2;
        layoutType = layoutType2;
    }

    @Override
    protected void buildMessage(JSONObject payload) throws JSONException {
        JSONObject clm = new JSONObject();
        payload.put("CLM", clm);

        // The table id is looked up by layout-type key, and TBL is left out when there is no entry
        // or the entry is empty.
        String tbl = (String) WebAppTableIds.map().get(layoutType);
        if (Logger.isNotEmpty(tbl)) {
            clm.put("TBL", tbl);
        }

        ColumnLayout layout = ColumnLayoutManager.instance().getLayout(layoutType, layoutId);

        // Leading columns come first and regular columns follow, so leading [A] and columns [B, C]
        // give SLC [idA, idB, idC].
        List<TableColumn> selected = layout.leadingColumns();
        List<TableColumn> zOptions = new ArrayList<TableColumn>();
        if (!Logger.isEmptyList(selected)) {
            zOptions.addAll(selected);
        }
        zOptions.addAll(layout.columns());

        JSONArray slc = new JSONArray();
        clm.put("SLC", slc);

        ColumnIdMapping mapper = ColumnIdMapping.instance();

        for (TableColumn column : zOptions) {
            String colName = column.webAppName();
            if (Logger.isNotEmpty(colName)) {
                ColumnIdMapping.Column record = (ColumnIdMapping.Column) mapper.byName().get(colName);
                if (record != null) {
                    // The page receives the mapped id, not the column name.
                    slc.put(record.id());
                } else {
                    // A column missing from the mapping is skipped with a warning, so SLC can be
                    // shorter than zOptions.
                    Logger.warning(String.format("WebAppColumnsChooserHandshakePayload.putExtrasToPayload: failed to add selected column \"%s\" since no mapping to ID in \"%s\"", colName, "columns.json"));
                }
            } else {
                // A column with no web app name is also skipped.
                Logger.warning(String.format("WebAppColumnsChooserHandshakePayload.putExtrasToPayload: failed to provide legacy column \"%s\"(%s) into Web App since not found in \"%s\"", colName, column.getClass().getName(), "columns.json"));
            }

        }
    }
}
