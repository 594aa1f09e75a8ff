/*
 * Base class that persists a list of records as one Base64 string. For each record the subclass's
 * toFields supplies a field list, each field passes through the encodeItem hook, and fields and
 * records are joined with the tag separators. loadFromString reverses that path: it decodes the
 * Base64 text, splits it into records and fields, passes each non-empty field through decodeItem
 * and hands each field list to fromFields. Both hooks return their input unchanged unless
 * overridden, and an override of one must undo the other, since stored data is read back only
 * through decodeItem.
 */
package atws.shared.persistent;

import utils.Base64Util;
import utils.Logger;
import settings.Persistable;
import settings.SerializableItem;
import com.connection.util.FieldReader;
import messages.TagBase;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class ListStorage<T> implements Persistable, SerializableItem {
    private static final String ITEM_SEPARATOR = TagBase.ITEM_SEPARATOR;
    private static final String GROUP_SEPARATOR = TagBase.GROUP_SEPARATOR;

    /**
     * Live list returned by getItems; loadFromString replaces it through setItems only after every
     * record has been parsed.
     */
    private List<T> items = new ArrayList<>();

    /**
     * Subclasses override this to turn a stored field back into its value; any exception thrown
     * here is caught per field by loadFromString, which stores null for that field.
     */
    protected String decodeItem(String s) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return s;
    }

    protected String encodeItem(String s) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return s;
    }
    
    protected List<T> getItems() {
        return items;
    }
    
    protected void setItems(List<T> items) {
        // Copies the argument, so later changes to the caller's list do not reach this storage.
        this.items = new ArrayList<>(items);
    }

    protected abstract String getName();

    protected abstract List<String> toFields(T item);

    protected abstract T fromFields(List<String> fields);

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (T item : getItems()) {
            for (String field : toFields(item)) {
                try {
                    // A field that fails to encode is logged and left empty, but its separator is
                    // still appended so later fields keep their positions.
                    sb.append(encodeItem(field));
                } catch (Exception e) {
                    Logger.error(String.format("Failed to encode '%s' item '%s'", getName(), field), e);
                }
                sb.append(ITEM_SEPARATOR);
            }
            sb.append(GROUP_SEPARATOR);
        }

        // A Base64 failure is logged and the empty string is returned rather than an exception
        // thrown.
        String encoded = "";
        try {
            encoded = Base64Util.encode(sb.toString());
        } catch (Exception e) {
            Logger.error(String.format("Failed to encode '%s' data '%s' to Base64!", getName(), sb), e);
        }
        return encoded;
    }

    @Override
    public void loadFromString(String data) {
        String decoded;
        try {
            decoded = Base64Util.decode(data);
        } catch (Exception e) {
            Logger.error(String.format("Failed to decode '%s' data '%s' from Base64!", getName(), data), e);
            // On a Base64 failure the current items are left untouched.
            return;
        }
        
        List<T> items = new ArrayList<>();
        FieldReader reader = new FieldReader(decoded, GROUP_SEPARATOR);
        while (reader.hasNext()) {
            // String.split drops trailing empty strings, so a record whose last fields were empty
            // arrives with a shorter list; fromFields must cope with missing positions.
            String[] arr = reader.next().split(ITEM_SEPARATOR);
            
            List<String> fields = new ArrayList<>();
            for (String item : arr) {
                try {
                    // Empty fields become null without calling decodeItem, and a failed decode
                    // also yields null, so field positions stay aligned.
                    String value = Logger.isNotEmpty(item) ? decodeItem(item) : null;
                     fields.add(value);
                } catch (Exception e) {
                    Logger.error(String.format("Failed to decode '%s' item '%s'", getName(), item), e);
                    fields.add(null);
                }
            }

            T record = fromFields(fields);
            items.add(record);
        }
        
        setItems(items);
    }
}
