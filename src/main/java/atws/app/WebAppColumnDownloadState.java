/*
 * Screen state that sends a column-descriptor download request over the web-app COLUMN channel,
 * hands any JSON response to WebAppColumnsDescriptorDownloadPayload for parsing, and then runs the
 * caller's completion callback.
 */
package atws.app;

import android.app.Activity;

import utils.Logger;

import atws.activity.columnchooser.WebAppColumnsDescriptorDownloadPayload;
import atws.shared.activity.base.BaseActivity;

import callbacks.JsonResponseCallback;

import account2.Control;

import webapp.MessageType;
import webapp.WebAppMessage;

import org.json.JSONObject;

public class WebAppColumnDownloadState extends BaseActivity.State {
    private Runnable completionCallback;


    public WebAppColumnDownloadState(BaseActivity<? extends Activity> activity) {
        activity.super(false);
    }

    /**
     * The callback is stored before execute so it is set when the reply arrives; it must not be
     * null, since both outcomes run it.
     */
    public void runWithCallback(Runnable completionCallback) {
        this.completionCallback = completionCallback;

        execute();
    }

    @Override
    protected void performAction() {
        WebAppMessage msg = WebAppMessage.create(new WebAppColumnsDescriptorDownloadPayload().toString(), MessageType.WebAppChannelType.COLUMN.code(), false);
        // The callback runs on an error reply and after a response, even when parsing that
        // response throws, so the caller always continues.
        Control.getInstance().send(msg, new JsonResponseCallback() {
            @Override
            public void onError(String strError) {
                Logger.logError("WebAppColumnDescriptorDownloadState.actionImpl failed:" + strError);
                completionCallback.run();
            }
            @Override
            public void onResponse(JSONObject m) {
                Logger.trace("WebAppColumnDescriptorDownloadState.processJson: " + m);
                try {
                    WebAppColumnsDescriptorDownloadPayload.handleFileDescriptorResponse(m);
                } catch (Exception e) {
                    Logger.logException("WebAppColumnDescriptorDownloadState.processJson: failed to parse" + m, e);
                }
                completionCallback.run();
            }
        });
    }
}
