package conditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.Account;
import utils.ObjectList;

/**
 * An alert: its settings and its conditions, as the alert screens, the trading assistant and the order
 * screen's trade alert build it and as the server sends it back (a JSON object in the alert messages).
 */
public class ConditionData {

    /**
     * The condition the trading assistant's alert needs: any trade of the account.
     */
    public static final ConditionDataItem DEFAULT_TRADE_CONDITION = new ConditionDataItem(ConditionType.TRADE.code(), "*", "n");

    private Long m_id;
    private String m_name;
    private String m_accountId;
    private String m_symbol;
    private boolean m_hasSymbol;
    private String m_expiry;
    private String m_message;
    private String m_summary;
    private Boolean m_outsideRth = Boolean.FALSE;
    private Boolean m_repeatable = Boolean.FALSE;
    private String m_tif = "GTC";
    private boolean m_flag;
    private String m_description;
    private boolean m_saved;
    private String m_status;
    private Boolean m_active;
    private boolean m_triggered;
    private String m_textColor;
    private String m_backgroundColor;
    private ObjectList m_conditions = new ObjectList();

    public ConditionData() {
    }

    /**
     * The order screen's trade alert: an alert of that name on any trade of the account.
     */
    public static ConditionData create(String name, Account account) {
        ConditionData alert = new ConditionData();
        alert.setName(name);
        alert.setSummary(name);
        alert.setMessage(name);
        alert.setAccountId(account != null ? account.getName() : null);
        alert.m_conditions.add(new ConditionDataItem(ConditionType.TRADE.code(), "*", "n"));
        return alert;
    }

    public ConditionData copy() {
        try {
            return fromJson(toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean sameAs(ConditionData other) {
        try {
            return other != null && toJson().toString().equals(other.toJson().toString());
        } catch (JSONException e) {
            return false;
        }
    }

    public Long getId() { return m_id; }
    public void setId(Long id) { m_id = id; }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public String getAccountId() { return m_accountId; }
    public void setAccountId(String accountId) { m_accountId = accountId; }

    /**
     * The account the alert is for (what the account spinner selects).
     */
    public String getValue() { return m_accountId; }

    public String getSymbol() { return m_symbol; }
    public void setSymbol(String symbol) { m_symbol = symbol; }
    public boolean hasSymbol() { return m_hasSymbol; }
    public void setHasSymbol(boolean hasSymbol) { m_hasSymbol = hasSymbol; }
    public String getExpiry() { return m_expiry; }
    public void setExpiry(String expiry) { m_expiry = expiry; }
    public String getMessage() { return m_message; }
    public void setMessage(String message) { m_message = message; }
    public String getSummary() { return m_summary; }
    public void setSummary(String summary) { m_summary = summary; }
    public Boolean getOutsideRth() { return m_outsideRth; }
    public void setOutsideRth(Boolean outsideRth) { m_outsideRth = outsideRth; }
    public Boolean getRepeatable() { return m_repeatable; }
    public void setRepeatable(Boolean repeatable) { m_repeatable = repeatable; }
    public String getTif() { return m_tif; }
    public void setTif(String tif) { m_tif = tif; }
    public boolean getFlag() { return m_flag; }
    public void setFlag(boolean flag) { m_flag = flag; }
    public String getDescription() { return m_description; }
    public void setDescription(String description) { m_description = description; }
    public boolean isSaved() { return m_saved; }
    public void setSaved(boolean saved) { m_saved = saved; }
    public String getStatus() { return m_status; }
    public void setStatus(String status) { m_status = status; }
    public Boolean isActive() { return m_active; }
    public void setActive(Boolean active) { m_active = active; }
    public boolean isTriggered() { return m_triggered; }
    public void setTriggered(boolean triggered) { m_triggered = triggered; }
    public String getTextColor() { return m_textColor; }
    public String getBackgroundColor() { return m_backgroundColor; }
    public ObjectList getConditions() { return m_conditions; }
    public void setConditions(ObjectList conditions) { m_conditions = conditions != null ? conditions : new ObjectList(); }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("id", m_id);
        json.putOpt("name", m_name);
        json.putOpt("account", m_accountId);
        json.putOpt("symbol", m_symbol);
        json.put("hasSymbol", m_hasSymbol);
        json.putOpt("expiry", m_expiry);
        json.putOpt("message", m_message);
        json.putOpt("summary", m_summary);
        json.putOpt("outsideRth", m_outsideRth);
        json.putOpt("repeatable", m_repeatable);
        json.putOpt("tif", m_tif);
        json.put("flag", m_flag);
        json.putOpt("description", m_description);
        json.put("saved", m_saved);
        json.putOpt("status", m_status);
        json.putOpt("active", m_active);
        json.put("triggered", m_triggered);
        json.putOpt("textColor", m_textColor);
        json.putOpt("backgroundColor", m_backgroundColor);
        JSONArray conditions = new JSONArray();
        for (Object item : m_conditions) {
            conditions.put(((ConditionDataItem) item).toJson());
        }
        json.put("conditions", conditions);
        return json;
    }

    public static ConditionData fromJson(JSONObject json) throws JSONException {
        ConditionData alert = new ConditionData();
        alert.m_id = json.has("id") ? json.getLong("id") : null;
        alert.m_name = json.optString("name", null);
        alert.m_accountId = json.optString("account", null);
        alert.m_symbol = json.optString("symbol", null);
        alert.m_hasSymbol = json.optBoolean("hasSymbol");
        alert.m_expiry = json.optString("expiry", null);
        alert.m_message = json.optString("message", null);
        alert.m_summary = json.optString("summary", null);
        alert.m_outsideRth = json.optBoolean("outsideRth");
        alert.m_repeatable = json.optBoolean("repeatable");
        alert.m_tif = json.optString("tif", "GTC");
        alert.m_flag = json.optBoolean("flag");
        alert.m_description = json.optString("description", null);
        alert.m_saved = json.optBoolean("saved");
        alert.m_status = json.optString("status", null);
        alert.m_active = json.has("active") ? json.getBoolean("active") : null;
        alert.m_triggered = json.optBoolean("triggered");
        alert.m_textColor = json.optString("textColor", null);
        alert.m_backgroundColor = json.optString("backgroundColor", null);
        JSONArray conditions = json.optJSONArray("conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            alert.m_conditions.add(ConditionDataItem.fromJson(conditions.getJSONObject(i)));
        }
        return alert;
    }

    public static String format(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The text a condition row shows, with "and"/"or" when another condition follows.
     */
    public static String toDisplayText(Item item) {
        if (item == null) {
            return "";
        }
        ConditionDataItem cond = (ConditionDataItem) item;
        ConditionType type = ConditionType.fromCode(cond.getType());
        StringBuilder text = new StringBuilder();
        if (type == ConditionType.PRICE) {
            text.append(format(cond.getDescription() != null ? cond.getDescription() : cond.getContract()))
                .append(' ').append(MethodType.fromCode(cond.getMethod())).append(" price ")
                .append(format(cond.getOperator())).append(' ').append(format(cond.getValue()));
        } else if (type == ConditionType.PERCENT) {
            text.append(type.displayName()).append(' ').append(format(cond.getOperator())).append(' ').append(format(cond.getValue()));
        } else if (type == ConditionType.UNDERLYING) {
            text.append(type.displayName()).append(' ').append(format(cond.getContract())).append(' ')
                .append(SecurityType.fromCode(cond.getValue()));
        } else if (type != null) {
            text.append(type.displayName()).append(' ').append(format(cond.getOperator())).append(' ').append(format(cond.getValue()));
        } else {
            text.append(format(cond.getDescription()));
        }
        if ("a".equals(cond.getModifier())) {
            text.append(" and");
        } else if ("o".equals(cond.getModifier())) {
            text.append(" or");
        }
        return text.toString().trim();
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * What the alert's summary reads of a condition.
     */
    public interface Item {
        Integer getType();

        String getDescription();

        Object getFirstValue();

        Object getSecondValue();
    }

    /**
     * One condition of an alert: its type, the contract it watches, the trigger method, the operator, the value, and
     * how it binds to the next condition ("a" and, "o" or, "n" none).
     */
    public static class ConditionDataItem implements Item {
        private Integer m_type;
        private String m_contract;
        private String m_description;
        private String m_method = MethodType.DEFAULT.code();
        private String m_operator;
        private String m_value;
        private String m_logicBind = "n";

        public ConditionDataItem() {
        }

        ConditionDataItem(int type, String contract, String logicBind) {
            m_type = type;
            m_contract = contract;
            m_logicBind = logicBind;
        }

        @Override
        public Integer getType() { return m_type; }
        public void setType(Integer type) { m_type = type; }
        public String getContract() { return m_contract; }
        public void setContract(String contract) { m_contract = contract; }
        @Override
        public String getDescription() { return m_description; }
        public void setDescription(String description) { m_description = description; }
        public String getMethod() { return m_method; }
        public void setMethod(String method) { m_method = method; }
        public String getOperator() { return m_operator; }
        public void setOperator(String operator) { m_operator = operator; }
        public String getValue() { return m_value; }
        public void setValue(String value) { m_value = value; }
        public String getLogicBind() { return m_logicBind; }
        public void setLogicBind(String logicBind) { m_logicBind = logicBind; }
        public String getModifier() { return m_logicBind; }
        public void setModifier(String modifier) { m_logicBind = modifier; }
        public void setConjunction(String conjunction) { m_logicBind = conjunction; }

        @Override
        public Object getFirstValue() { return m_operator; }

        @Override
        public Object getSecondValue() { return m_value; }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.putOpt("type", m_type);
            json.putOpt("contract", m_contract);
            json.putOpt("description", m_description);
            json.putOpt("method", m_method);
            json.putOpt("operator", m_operator);
            json.putOpt("value", m_value);
            json.putOpt("bind", m_logicBind);
            return json;
        }

        public static ConditionDataItem fromJson(JSONObject json) {
            ConditionDataItem item = new ConditionDataItem();
            item.m_type = json.has("type") ? json.optInt("type") : null;
            item.m_contract = json.optString("contract", null);
            item.m_description = json.optString("description", null);
            item.m_method = json.optString("method", MethodType.DEFAULT.code());
            item.m_operator = json.optString("operator", null);
            item.m_value = json.optString("value", null);
            item.m_logicBind = json.optString("bind", "n");
            return item;
        }

        @Override
        public String toString() {
            return toDisplayText(this);
        }
    }
}
