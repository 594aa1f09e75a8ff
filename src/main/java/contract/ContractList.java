/*
 * Splits a contract list reply into groups and turns each into a sec-type response or a combo
 * group, merging legless combo groups into the combo group that follows.
 */
package contract;

import utils.ObjectList;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.MessageGroups;
import messages.fix.FixTags;

import java.util.ArrayList;

public class ContractList extends FixMessageBuffer {
    private final ArrayList<ContractBase> items = new ArrayList<ContractBase>();

    public ContractList(Integer integer) {
        super("");
    }

    public ArrayList<ContractBase> getItems() {
        return items;
    }

    public static ContractList fromMessage(FeaturesMessage message) {
        ContractList list = new ContractList();

        //split contract list into chunks 
        ObjectList groups = MessageGroups.group(new int[] {FixTags.CONTRACT_LIST.getNumber(), FixTags.COMPANY_NAME.getNumber()}, message.getBody(), false);

        int len = groups.size();

        // A combo group with no legs waits here and absorbs the next combo group's fields and
        // legs. Example: a header group without legs, then a group with two legs, yields one item
        // holding both; a legless group at the end is dropped.
        ComboGroup lastGroup = null;
        for (int i = 0; i < len; i++) {
            ObjectList group = (ObjectList)groups.get(i);

            // Sec-type groups are added directly and leave any pending combo group in place.
            if (ContractBase.hasGroupType(group)) {
                list.items.add(SecTypeResponse.fromMessages(group));
            } else {
                ComboGroup comboGroup = ComboGroup.fromMessages(group);
                if (lastGroup != null) {
                    lastGroup.copyFrom(comboGroup);
                    comboGroup = lastGroup;
                }
                if (!comboGroup.getLegs().isEmpty()) {
                    list.items.add(comboGroup);
                    lastGroup = null;
                } else {
                    lastGroup = comboGroup;
                }
            }
        }

        return list;
    }

    public ContractList() {
        this(null);
    }
}
