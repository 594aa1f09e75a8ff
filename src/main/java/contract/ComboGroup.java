/*
 * Builds a combo's header fields and its legs from a flat list of FIX elements, and answers
 * whether any leg has a given sec type. fromMessages walks the elements once: fields before the
 * first sec type tag stay on the group, and each sec type tag opens a new leg that takes it and
 * the tags after it. copyFrom merges a later partial group into this one.
 */
package contract;

import utils.Logger;
import utils.ObjectList;
import utils.Predicate;
import messages.FixElement;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ComboGroup extends ContractBase {
    private final ObjectList legs = new ObjectList();

    public String describe() {
        return FixTags.DESCRIPTION2.get(this);
    }

    /**
     * The group's conid, or Integer.MAX_VALUE when it has none.
     */
    public int getId() {
        return ContractId.parseConid(FixTags.CONID.read(this));
    }

    /**
     * The company's symbol, its primary name.
     */
    public String getPrimaryName() {
        return FixTags.SYMBOL.read(this);
    }

    /**
     * The company's exchange, its secondary name.
     */
    public String getSecondaryName() {
        return getExchange();
    }

    public String getCompanyName() {
        return FixTags.COMPANY_NAME.read(this);
    }

    public String getCompanyHeader() {
        return describe();
    }

    public ObjectList getLegs() {
        return legs;
    }

    public boolean hasBuy() {
        return hasLegOfType(SecType.STOCK);
    }

    public boolean hasSell() {
        return hasLegOfType(SecType.INDEX);
    }

    public boolean hasHold() {
        return hasLegOfType(SecType.FOREX);
    }

    /**
     * Only legs that are ContractFilterRequest instances can match; an empty leg list returns
     * false without searching.
     */
    private boolean hasLegOfType(SecType secType) {
        return !Logger.isEmpty(legs) && legs.findIndex(new LegMatcher(secType)) >= 0;
    }

    /**
     * The other group's legs are appended after this group's own, with no duplicate check.
     */
    public void copyFrom(ComboGroup other) {
        super.copyFrom(other);
        legs.addAll(other.getLegs());
    }

    public static ComboGroup fromMessages(ObjectList messages) {
        ComboGroup group = new ComboGroup();

        FixMessageBuffer leg = null;

        int len = messages.size();
        for (int i = 0; i < len; i++) {
            FixElement element = (FixElement)messages.get(i);

            FixTags.TagDefinition tag = FixTags.definitionOf(element.getTag());

            if (tag == FixTags.SEC_TYPE) {
                leg = new ContractFilterRequest();
                group.legs.add(leg);
            }

            // The sec type tag itself goes to the new leg, because the destination is chosen after
            // the leg is created. Example: tags A, SEC_TYPE, B, SEC_TYPE, C give A on the group,
            // SEC_TYPE and B on leg one, and SEC_TYPE and C on leg two.
            FixMessageBuffer destination = leg != null ? leg : group;
            destination.add(tag.parse(element.getValue()));
        }

        return group;
    }

    private static class LegMatcher implements Predicate {
        private final SecType type;

        private LegMatcher(SecType type) {
            this.type = type;
        }

        @Override
        public boolean test(Object o) {
            return o instanceof ContractFilterRequest &&
                    Logger.areEqual(type, SecType.fromCode(((ContractFilterRequest)o).getRequestTag()));
        }
    }
}
