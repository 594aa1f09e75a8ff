/*
 * Holds a contract's details reply: names, exchange, hours, order types, tick sizes and
 * identifiers. fromMessage reads each value from the reply's fields and passes most of them to the
 * full constructor, then sets currency, expiry, local symbol, trading class and conid directly.
 * The constructor builds a Formatter only when a format source is given; getChartPeriods later
 * uses it, or the client settings, to derive and cache chart periods from the sec type code.
 * Several getters return the same field under another name, such as getSymbol for the underlying.
 */
package contract;

import account2.Control;
import utils.Logger;
import format.Formatter;
import messages.FeaturesMessage;
import messages.fix.FixTags;
import chart.ChartFormats;

public class ContractDetails {
    private String description;
    private String companyName;
    private String listingExchange;
    private String underlying;

    private String tradingHours;
    private String liquidHours;

    private String orderTypes;
    private String validExchanges;

    private String marketName;

    private String minTick;
    private String priceIncrement;

    /**
     * Filled lazily by getChartPeriods and kept once non-empty; nothing clears it.
     */
    private String chartPeriods;

    private String secTypeCode; //sec type

    private String currency;
    private String expiry;
    private String localSymbol;
    private String tradingClass;
    private String conid;

    //formatter
    private Formatter formatter;

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public String getListingExchange() {
        return listingExchange;
    }

    public String getUnderlying() {
        return underlying;
    }

    public String getTradingHours() {
        return tradingHours;
    }

    public String getLiquidHours() {
        return liquidHours;
    }

    public String getOrderTypes() {
        return orderTypes;
    }

    public String getMinTick() {
        return minTick;
    }

    public String getValidExchanges() {
        return validExchanges;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getPriceIncrement() {
        return priceIncrement;
    }

    /**
     * The details reply carries the symbol as the underlying.
     */
    public String getSymbol() {
        return underlying;
    }

    /**
     * Both exchange getters return the listing exchange.
     */
    public String getExchange() {
        return listingExchange;
    }

    public String getPrimaryExchange() {
        return listingExchange;
    }

    public String getLongName() {
        return companyName;
    }

    /**
     * The details reply carries no industry.
     */
    public String getIndustry() {
        return null;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public String getSecondarySymbol() {
        return getLocalSymbol();
    }

    public String getConid() {
        return conid;
    }

    public String getSecType() {
        return secTypeCode;
    }

    /** The exchange under which the contract is listed. */
    public String getGroupName() {
        return listingExchange;
    }

    public String getTitle() {
        return description;
    }

    public String getTradingClass() {
        return tradingClass;
    }

    public void setListingExchange(String listingExchange) {
        this.listingExchange = listingExchange;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Also changes what getSymbol returns, since that reads the underlying.
     */
    public void setUnderlying(String underlying) {
        this.underlying = underlying;
    }

    /**
     * Does not reset the cached chart periods, so a change after getChartPeriods has run keeps the
     * old periods.
     */
    public void setSecTypeCode(String secTypeCode) {
        this.secTypeCode = secTypeCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Fields without a constructor parameter are set directly afterwards. The conid is kept as
     * text and is not parsed.
     */
    public static ContractDetails fromMessage(FeaturesMessage message) {
        String description = FixTags.ERROR_MESSAGE.get(message.getFields());
		String underlying = FixTags.SYMBOL.get(message.getFields());
		String companyName = FixTags.COMPANY_NAME.get(message.getFields());
		String listingExchange = FixTags.LISTING_EXCHANGE.get(message.getFields());
        String convertSource = FixTags.FORMAT_SOURCE.get(message.getFields());
        String secType = FixTags.SEC_TYPE.get(message.getFields());

        String tradingHours = FixTags.TRADING_HOURS.get(message.getFields());
        String liquidHours = FixTags.LIQUID_HOURS.get(message.getFields());
        String orderTypes = FixTags.ORDER_TYPES.get(message.getFields());
        String validExchanges = FixTags.VALID_EXCHANGES.get(message.getFields());

        String marketName = FixTags.MARKET_NAME.get(message.getFields());

        String minTick = FixTags.MIN_TICK.get(message.getFields());
        String priceIncrement = FixTags.PRICE_INCREMENT.get(message.getFields());

		ContractDetails details = new ContractDetails(description, underlying, companyName, listingExchange, secType, convertSource, tradingHours, liquidHours, orderTypes, validExchanges, marketName, minTick, priceIncrement);
		details.currency = FixTags.CURRENCY.get(message.getFields());
		details.expiry = FixTags.CONTRACT_EXPIRY.get(message.getFields());
		details.localSymbol = FixTags.LOCAL_SYMBOL.get(message.getFields());
		details.tradingClass = FixTags.TRADING_CLASS.get(message.getFields());
		details.conid = FixTags.CONID.find(message.getFields());
		return details;
	}

    /**
     * Leaves every field null; getChartPeriods then returns null until a sec type code is set.
     */
    public ContractDetails() {
    }

    /**
     * Trading hours, liquid hours, order types, valid exchanges, market name, min tick and price
     * increment stay null.
     */
    public ContractDetails(String description, String underlying, String companyName, String listingExchange, String secTypeCode, String convertSource) {
        this(description, underlying, companyName, listingExchange, secTypeCode, convertSource, null, null, null, null, null, null, null);
    }

    public ContractDetails(String description, String underlying, String companyName, String listingExchange, String secTypeCode, String convertSource, String tradingHours, String liquidHours, String orderTypes, String validExchanges, String marketName, String minTick, String priceIncrement) {
        this.description = description;
        this.underlying = underlying;
        this.companyName = companyName;
        this.listingExchange = listingExchange;
        this.secTypeCode = secTypeCode;
        // The client settings are fetched from the Control singleton here, so it must be available
        // whenever details are built with a non-empty format source.
        this.formatter = (!Logger.isEmpty(convertSource)) ? new Formatter(Control.getInstance().getClientSettings(), convertSource) : null;
        this.tradingHours = tradingHours;
        this.liquidHours = liquidHours;
        this.orderTypes = orderTypes;
        this.validExchanges = validExchanges;
        this.marketName = marketName;
        this.minTick = minTick;
        this.priceIncrement = priceIncrement;
    }

    /**
     * Computes only when the cache is empty and a sec type code exists. Example: the code is set
     * and there is no format source, so the client settings format it with ChartFormats.DEFAULT
     * and the result is stored; an empty result is computed again on the next call.
     */
    public String getChartPeriods() {
        if (Logger.isEmpty(chartPeriods) && !Logger.isEmpty(secTypeCode)) {
            chartPeriods = (formatter != null ? formatter : Control.getInstance().getClientSettings()).formatText(secTypeCode, ChartFormats.DEFAULT);
        }
        return chartPeriods;
    }

    /**
     * Prints the cached chartPeriods field directly, so it shows null until getChartPeriods has
     * run.
     */
    @Override
    public String toString() {
        return "ContractDetails[description=" + description +
            ", underlying=" + underlying +
			", companyName=" + companyName +
			", listingExchange=" + listingExchange +
            ", availableChartPeriods=" + chartPeriods +
            "]";
    }


}
