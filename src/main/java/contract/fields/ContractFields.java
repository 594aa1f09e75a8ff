/*
 * Holds static descriptors that tie JSON key names in contract data to typed fields from the
 * schema parser's FieldTypes. Expiries, back and contracts are arrays, and expiry is a single
 * value. The descriptions, the contract id and the strategy are strings, and regular is a boolean.
 * Each descriptor is created once, when the class loads, and is shared by every user.
 */
package contract.fields;

import parser.json.schema.fields.FieldTypes;

public class ContractFields {
    public static final FieldTypes.ArrayField EXPIRIES = new FieldTypes.ArrayField("expiries");
    public static final FieldTypes.ValueField EXPIRY = new FieldTypes.ValueField("expiry");
    public static final FieldTypes.ArrayField BACK = new FieldTypes.ArrayField("back");
    public static final FieldTypes.ValueField EXPIRY_ALT = new FieldTypes.ValueField("expiry");
    public static final FieldTypes.ArrayField CONTRACTS = new FieldTypes.ArrayField("contracts");
    public static final FieldTypes.StringField DESC = new FieldTypes.StringField("desc");
    public static final FieldTypes.StringField CONID = new FieldTypes.StringField("conid");
    public static final FieldTypes.BooleanField REGULAR = new FieldTypes.BooleanField("regular");
    public static final FieldTypes.StringField RDESC = new FieldTypes.StringField("rdesc");
    public static final FieldTypes.StringField LDESC = new FieldTypes.StringField("ldesc");
    public static final FieldTypes.StringField STRATEGY = new FieldTypes.StringField("strategy");

}
