package AlvoVik;

/**
 * A message the server delivered to the device, such as a temporary password: its type and two
 * named values.
 */
public class DataDeliveryResult {
    public final String messageType;
    public final String nameCd1;
    public final String nameCd2;
    public final String value1;
    public final String value2;

    public DataDeliveryResult(String messageType, String nameCd1, String nameCd2, String value1, String value2) {
        this.messageType = messageType;
        this.nameCd1 = nameCd1;
        this.nameCd2 = nameCd2;
        this.value1 = value1;
        this.value2 = value2;
    }
}
