/*
 * Holds the fields of a contract filter request plus UI state kept in plain fields rather than the
 * buffer: a selection flag with its value, and a custom value. Helpers split delimited field
 * values: the exchanges field into a semicolon list, the filter spec into groups, and the issuer
 * spec into value and text pairs for bond filters.
 */
package contract;

import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

import java.util.ArrayList;
import java.util.List;

import messages.FixMessageBuffer;
import messages.Separators;
import messages.fix.FixTags;

public class ContractFilterRequest extends FixMessageBuffer {
    private String customValue;

    private boolean selected;
    private String selectedValue;

    public void setSelection(boolean selection, String value) {
        selected = selection;
        selectedValue = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public ContractFilterRequest() {
        super("");
    }

    public String getRequestTag() {
        return FixTags.SEC_TYPE.read(this);
    }

    public String getHeader() {
        return FixTags.HEADER.read(this);
    }

    public String getPrimaryIssuer() {
        return FixTags.EXCHANGES.read(this);
    }

    public String getFilterSpec() {
        return FixTags.FILTER_SPEC.read(this);
    }

    public int getTypeId() {
        return FixTags.TYPE_ID.read(this);
    }

    public String getSymbolSpec() {
        return FixTags.CONID.read(this);
    }

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }


    public ObjectList getValueList() {
        String primaryValues = getPrimaryIssuer();
        // An absent or empty field gives an empty list instead of null.
        return Logger.isNotEmpty(primaryValues) ? MessageBuilder.split(primaryValues, ";") : new ObjectList();
    }

    public TypeGroupSection.ValueList getGroupList() {
        String filter = getFilterSpec();
        // A spec containing the group separator or a ";true" default marker is parsed as groups
        // with a possible default; otherwise it is a plain semicolon list with no default. For
        // example, "A;B" gives values A and B without a default. An empty spec gives an empty
        // list, never null.
        return Logger.isNotEmpty(filter) ?
                (filter.contains(Separators.GROUP_SEPARATOR) || filter.contains(";true")) ? TypeGroupSection.parseGroups(filter) : new TypeGroupSection.ValueList<String>(MessageBuilder.split(filter, ";"))
        :
                new TypeGroupSection.ValueList<String>(new ArrayList<String>(0));
    }

    /**
     * Each group-separated item is split on the value separator: the first part is the value and
     * the second, when present, the text. An item with only value X gets text X too. Items that
     * split into nothing are logged and skipped, and an empty spec gives an empty list.
     */
    public List<BondFilteringCommand.FilterValue<String>> getIssuerList() {
        List<BondFilteringCommand.FilterValue<String>> out = new ArrayList<BondFilteringCommand.FilterValue<String>>();
        String issuerSpec = FixTags.ISSUER_SPEC.read(this);
        if (Logger.isNotEmpty(issuerSpec)) {
            List<String> issuerItems = MessageBuilder.splitToList(issuerSpec, Separators.GROUP_SEPARATOR);
            for (String issuerItem : issuerItems) {
                List<String> itemPairs = MessageBuilder.splitToList(issuerItem, Separators.VALUE_SEPARATOR);
                if (!Logger.isEmptyList(itemPairs)) {
                    String value = itemPairs.get(0);
                    String text = itemPairs.size() > 1 ? itemPairs.get(1) : value;
                    out.add(new BondFilteringCommand.FilterValue<String>(value, text));
                } else {
                    Logger.warning(String.format("contract.TypeGroupSection.issuerList failed to parse \"%s\" from \"%s\"", itemPairs, issuerSpec));
                }
            }
        }
        return out;
    }
}
