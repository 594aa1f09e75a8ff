/*
 * Fetches the columns.json descriptor file, which maps web column names to ids. The constructor
 * sends a request that names the file along with the version stored locally.
 * handleFileDescriptorResponse stores any content that comes back and then reloads ColumnIdMapping
 * from storage, and WebAppColumnsChooserHandshakePayload relies on that mapping.
 */
package atws.activity.columnchooser;

import utils.Logger;

import webapp.RequestEnvelope;
import webapp.RequestItem;

import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.WebAppFileStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webcolumns.ColumnIdMapping;

public class WebAppColumnsDescriptorDownloadPayload extends RequestEnvelope {
    public WebAppColumnsDescriptorDownloadPayload() {
        // The envelope gets the fixed values "1" and "W" around the single file descriptor.
        super("1", loadDescriptorFiles(), "W");
    }

    private static List<RequestItem> loadDescriptorFiles() {
        // The version recorded for the local copy goes into the request.
        String columnsJsonContent = WebAppFileStorage.instance().fileVersion("columns.json");
        RequestItem columnsJsonDescriptor = new RequestItem("columns.json", columnsJsonContent);
        return new ArrayList<RequestItem>(Arrays.asList(columnsJsonDescriptor));
    }

    public static void handleFileDescriptorResponse(JSONObject payload) throws JSONException {
        String type = payload.getString("T");
        // Only "DL" responses are processed; any other type is logged and ignored.
        if (type.equals("DL")) {
            JSONObject data = payload.getJSONObject("P");
            JSONArray fileList = data.getJSONArray("FL");
            for (int i = 0; i < fileList.length(); i++) {
                JSONObject file = fileList.getJSONObject(i);
                String fn = file.getString("FN");
                if (Logger.equalsIgnoreCase(fn, "columns.json")) {
                    // When "JD" is present, its content is stored under version "FV"; when it is
                    // absent, the stored copy is kept.
                    if (file.has("JD")) {
                        String fileVersion = file.getString("FV");
                        String fileContent = file.getString("JD");
                        WebAppFileStorage.instance().storeFile("columns.json", fileVersion, fileContent);

                    }
                    // The mapping is reloaded whether or not new content arrived, and a load
                    // failure is only logged.
                    try {
                        ColumnIdMapping.load(PersistentStorage.instance().loadFile("columns.json"));
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                } else {
                    // Other file names are logged, and the loop goes on to the next entry.
                    Logger.warning(String.format("WebAppColumnsDescriptorDownloadPayload.handleFileDescriptorResponse: unexpected file=%s( data= %s)", fn, payload));
                }
            }
        } else {
            Logger.warning(String.format("WebAppColumnsDescriptorDownloadPayload.handleFileDescriptorResponse: unexpected type=%s( data= %s)", type, payload));
        }
    }
}
