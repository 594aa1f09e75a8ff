/*
 * Reads a contract roll reply's fields once, in the constructor, into final values: the sub-type,
 * the old and new conidex, company name, description, and the expiry type and next expiry type.
 */
package contract;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.fix.FixTags;

public class ContractRollReply {
    private final String subType;
    private final String conidexOld;
    private final String conidex; //new conidex
    private final String companyName;
    private final String description;
    private final Integer expiryType;
    private final Integer expiryTypeNext;

    public String getSubType() {
        return subType;
    }

    public String getConidexOld() {
        return conidexOld;
    }

    public String getConidex() {
        return conidex;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public Integer getExpiryType() {
        return expiryType;
    }

    public Integer getExpiryTypeNext() {
        return expiryTypeNext;
    }

    /**
     * Reads everything from the one FixFields object the message returns; the sub-type, old
     * conidex and expiry types use get, while the new conidex, company name and description use
     * find.
     */
    public ContractRollReply(FeaturesMessage message) {
        FixFields fields = message.getFields();

        this.subType = FixTags.SUB_TYPE.get(fields);
        this.conidexOld = FixTags.CONIDEX_OLD.get(fields);
        this.conidex = FixTags.CONIDEX.find(fields);
        this.companyName = FixTags.COMPANY_NAME.find(fields);
        this.description = FixTags.DESCRIPTION.find(fields);
        this.expiryType = FixTags.EXPIRY_TYPE.get(fields);
        this.expiryTypeNext = FixTags.EXPIRY_TYPE_NEXT.get(fields);
    }

    /**
     * The labels keep an m_ prefix that the fields themselves do not have.
     */
    @Override
    public String toString() {
        return "ContractRollReply [" +
                "m_subType=" + subType +
                ", m_conidexOld=" + conidexOld +
                ", m_conidex=" + conidex +
                ", m_companyName=" + companyName +
                ", m_description=" + description +
                ", m_expiryType=" + expiryType +
                ", m_expiryTypeNext=" + expiryTypeNext +
                "]";
    }
}
