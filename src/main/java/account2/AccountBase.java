/*
 * Holds one record's state for a session: its identity (session id and user name), name fields set
 * by subclasses, contract details, and the latest field values merged from incoming messages.
 * Messages enter through onMessage or update, which call addToBuffer; it merges them into buffer
 * and then replaces cachedBuffer, which every value getter reads. The contract getters delegate to
 * the ContractDetails given to setContract or onSuccess, or created by ensureContract, and return
 * null while there is none. Settings come from the Control singleton, or a named variant of them,
 * and drive the lazily cached resolved name. reset drops the values and, when asked, that
 * settings-dependent state too.
 */
package account2;

import utils.Logger;
import utils.MessageBuilder;
import chart.ChartIndex;
import columns.ColumnIds;
import contract.ContractDetails;
import contract.ContractId;
import config.Settings;
import messages.FixMessageBuffer;
import lookup.LookupOptions;
import resources.MessageLookup;

import java.util.HashMap;
import java.util.Map;

abstract public class AccountBase {
    private final ContractId session;
    private final String userName;
    /**
     * buffer accumulates every merged update, while cachedBuffer is what readers see. Both are
     * volatile so a thread that reads values sees the latest reassignment made by addToBuffer or
     * reset.
     */
    private volatile FixMessageBuffer buffer = new FixMessageBuffer("i");
    private volatile FixMessageBuffer cachedBuffer = new FixMessageBuffer("i");
    private String displayName;
    private int someCount;
    private String subName;
    private String firstName;
    private String secondName;
    private String thirdName;
    private String fourthName;
    private String fifthName;
    private String sixthName;
    private boolean enabled;
    private ContractDetails contract;
    private Settings settings;
    private String cachedName;
    private final Labels labels = new Labels();
    private final Map<String, String> recordData = new HashMap<String, String>();
    private final ChartIndex chartIndex = new ChartIndex();
    private Long updateTime;
    private int status;
    private String group;
    private String category;
    private String interval;
    private String currency;
    private String description;
    private String contractId;

    /**
     * Settings are taken from the Control singleton here. If setSettingsName later replaces them,
     * the base settings are read from Control again at that point.
     */
    public AccountBase(ContractId session, String userName) {
        this.session = session;
        this.userName = userName;
        settings = Control.getInstance().getSettings();
    }

    public String getDisplayName() {
        // A blank display name falls back to the default lookup text only while the record is
        // enabled. A disabled record returns its raw displayName, which may be null or empty.
        return isEnabled() && Logger.isEmpty(displayName) ? MessageLookup.lookup(MessageLookup.DEFAULT_KEY) : displayName;
    }

    public int getSomeCount() {
        return someCount;
    }

    public String getSubName() {
        return subName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getFourthName() {
        return fourthName;
    }

    public String getFifthName() {
        return fifthName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSixthName() {
        return sixthName;
    }

    public String getFullId() {
        return session != null ? session.getFullId() : null;
    }

    public ContractId getSession() {
        return session;
    }

    public String getUserName() {
        return userName;
    }

    public ContractDetails getConnection() {
        return contract;
    }

    public void onReset() {
    }

    protected void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected void setSomeCount(int K) {
        someCount = K;
    }

    protected void setSubName(String subName) {
        this.subName = subName;
    }

    protected void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    protected void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    protected void setFourthName(String fourthName) {
        this.fourthName = fourthName;
    }

    protected void setSixthName(String sixthName)
    {
        this.sixthName = sixthName;
    }

    public void setFifthName(String fifthName) {
        this.fifthName = fifthName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The order matters: the diff is merged into buffer first, and only then is cachedBuffer
     * rebuilt from the merged result. getBufferValue therefore never sees a half-applied update.
     */
    public void addToBuffer(FixMessageBuffer diff) {
        buffer.add(diff);
        cachedBuffer = new FixMessageBuffer(buffer);
    }

    public String getBufferValue(int id) {
        return cachedBuffer.getValue(id);
    }

    /**
     * The value of a column (its tag) as the record last received it.
     */
    public String getFieldValue(int code) {
        return getBufferValue(code);
    }

    /**
     * The name is computed lazily from fifthName through the current settings and then kept. While
     * fifthName is empty, or the lookup gives an empty result, each call tries again.
     */
    public String getResolvedName() {
        if (Logger.isEmpty(cachedName) && !Logger.isEmpty(fifthName)) {
            cachedName = getSettingsOrDefault().lookup(fifthName, LookupOptions.DEFAULT);
        }
        return cachedName;
    }

    /**
     * After reset(true) has set settings to null, this falls back to the Control singleton's
     * current settings.
     */
    public Settings getSettingsOrDefault() {
        return settings != null ? settings : Control.getInstance().getSettings();
    }

    /**
     * cachedName is cleared so that the next getResolvedName call looks the name up again under
     * the new settings.
     */
    public void setSettingsName(String settingsName) {
        settings = new Settings(Control.getInstance().getSettings(), settingsName);
        cachedName = null;
    }

    /**
     * Both buffers are replaced with empty ones, so every getBufferValue call returns what an
     * empty buffer gives until the next update arrives.
     */
    public void reset(boolean clearAccountSubName) {
        displayName = null;
        someCount = 0;
        buffer = new FixMessageBuffer("i");
        cachedBuffer = new FixMessageBuffer("i");
        // Only a full clear drops subName, the custom settings and the cached name; a partial
        // clear keeps them, so the resolved name survives.
        if(clearAccountSubName) {
            subName = null;
            settings = null;
            cachedName = null;
        }
    }

    /**
     * The contract is created lazily, so subclasses can fill in details before any have arrived
     * through setContract. Once created, the same instance is returned on every call.
     */
    protected ContractDetails ensureContract() {
        if(contract == null) {
            contract = new ContractDetails();
        }
        return contract;
    }

    /**
     * The exchange is chosen in order: the session's exchange, then the contract's exchange, then
     * "SMART". For example, with no session and a contract whose exchange is empty, the result is
     * "SMART".
     */
    public String getExchangeName() {
        String exchName = session != null ? session.getExchange() : null;
        if(!Logger.isNotEmpty(exchName)) {
            if(getConnection() != null && Logger.isNotEmpty(getConnection().getExchange())) {
                exchName = getConnection().getExchange();
            }
            else {
                exchName = "SMART";
            }
        }
        return exchName;
    }

    /**
     * Only bit 0 of the value is used: 3L enables the record and 2L disables it. A null value
     * leaves the state unchanged.
     */
    protected void applyFeatureFlags(Long value) {
        if(value != null) {
            long flags = value.longValue();
            boolean wasEnabled = isEnabled();
            setEnabled((flags & 1L) != 0);
            // Halting happens only on a transition from disabled to enabled, and only when
            // contract details exist. Repeating the same enabled flags does not halt the contract
            // again.
            if(isEnabled() && !wasEnabled && contract != null) {
                // Without a session the conid is Integer.MAX_VALUE, which is then passed to
                // Logger.isUnset before any halt is sent.
                int conid = session != null ? session.getConid() : Integer.MAX_VALUE;
                if(!Logger.isUnset(conid)) {
                    Control.getInstance().haltContract(conid, contract.getSymbol());
                }
            }
        }
    }

    public void setContract(ContractDetails details) {
        contract = details;
    }

    public String getSymbol() {
        return contract != null ? contract.getSymbol() : null;
    }

    public String getCurrency() {
        return contract != null ? contract.getCurrency() : null;
    }

    public String getPrimaryExchange() {
        return contract != null ? contract.getPrimaryExchange() : null;
    }

    public String getExpiry() {
        return contract != null ? contract.getExpiry() : null;
    }

    public String getLocalSymbol() {
        return contract != null ? contract.getLocalSymbol(): null;
    }

    public String getTradingClass() {
        return contract != null ? contract.getTradingClass(): null;
    }

    public String getLongName() {
        return contract != null ? contract.getLongName() : null;
    }

    public String getIndustry() {
        return contract != null ? contract.getIndustry() : null;
    }

    protected void setFirstName(String firstName) {
        // The name is passed through MessageBuilder.convert only when the session has an
        // underlying; otherwise it is stored exactly as given.
        this.firstName = session != null && session.hasUnderlying() ? MessageBuilder.convert(firstName) : firstName;
    }

    /**
     * Keeps every field of an incoming message in the value buffer.
     */
    public void onMessage(FixMessageBuffer in) {
        addToBuffer(in);
    }

    /**
     * Keeps the fields of a row's update in the value buffer, then applies them (refresh).
     */
    public void update(FixMessageBuffer in) {
        addToBuffer(in);
        refresh(in);
    }

    /**
     * Applies the fields of an update; a record that shows them overrides it.
     */
    public void refresh(FixMessageBuffer in) {
    }

    public void clearFields(boolean forAll) {
        reset(forAll);
    }

    public void onSuccess(ContractDetails details) {
        setContract(details);
    }

    public String getKey() {
        return getFullId();
    }

    public String getRecordId() {
        return userName;
    }

    public ContractId getContractId() {
        return session;
    }

    public ContractDetails getDetails() {
        return contract;
    }

    public String getSecTypeCode() {
        return fifthName;
    }

    public String getSuffix() {
        return sixthName;
    }

    /**
     * An account's record carries its net liquidation as its market value.
     */
    public String getNetLiquidation() {
        return getBufferValue(ColumnIds.MARKET_VALUE);
    }

    public String getUnrealizedPnl() {
        return getBufferValue(ColumnIds.UNREALIZED_PNL);
    }

    public Labels getLabels() {
        return labels;
    }

    public ChartIndex getChartIndex() {
        return chartIndex;
    }

    protected void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The record's trading state as the server sends it (its STATUS field; 5: halted).
     */
    public int getPriceState() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    protected void updateGroup(String group) {
        this.group = group;
    }

    protected void updateCategory(String category) {
        this.category = category;
    }

    protected void updateInterval(String interval) {
        this.interval = interval;
    }

    protected void updateCurrency(String currency) {
        this.currency = currency;
    }

    protected void updateDescription(String description) {
        this.description = description;
    }

    protected void updateContractId(String contractId) {
        this.contractId = contractId;
    }

    /**
     * Record data ("key=value;key=value") is kept, and a key resolves to its kept value.
     */
    protected String resolve(String text) {
        String value = recordData.get(text);
        // Text that misses the map and contains '=' is read as ';'-separated pairs. Each pair
        // whose key is non-empty is stored, and a later value for the same key replaces the
        // earlier one. For example, "a=1;=x;b" stores only a→1.
        if (value == null && text.indexOf('=') >= 0) {
            for (String entry : text.split(";")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    recordData.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        // For text that was just parsed this returns null, because value was read before the pairs
        // were stored. A later resolve("a") then returns "1".
        return value;
    }

    /**
     * The three labels a record shows.
     */
    public static class Labels {
        private String primary;
        private String secondary;
        private String tertiary;

        public void setPrimary(String primary) {
            this.primary = primary;
        }

        public void setSecondary(String secondary) {
            this.secondary = secondary;
        }

        public void setTertiary(String tertiary) {
            this.tertiary = tertiary;
        }
    }
}
