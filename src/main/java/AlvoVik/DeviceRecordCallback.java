/*
 * Callback with one method that receives a DataDeliveryResult value.
 */
package AlvoVik;

public interface DeviceRecordCallback extends ResultListener {

    void onDeviceRecord(DataDeliveryResult result);
}
