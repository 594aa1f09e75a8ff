/*
 * Keeps one contract's quote, position, descriptive and bond values as strings, filled from FIX
 * message buffers and reported to a RecordState as changed column ids. onMessage runs applyMessage
 * on the UI thread when one exists. applyMessage copies every field present in the buffer into its
 * member, collects the matching column ids, then asks the state for a full update when RECORD_DATA
 * came or for a column update otherwise. Listeners join and leave through the synchronized
 * addInternal and removeInternal. These create the RecordState on the first listener, drop it
 * after the last column goes, and ask Control to refresh subscriptions when the columns or pp
 * changed. A combo record passes listeners on to its legs' records, and contract details arrive
 * through Control.requestAlert and are stored with onSuccess.
 */
package account2;

import utils.AppContext;
import utils.FixGroup;
import utils.Logger;
import utils.MessageBuilder;
import atws.shared.app.UiThread;

import chart.ChartData;
import chart.ChartIndex;
import chart.ChartPainter;
import columns.ColumnIds;
import columns.ColumnList;
import columns.RecordSnapshot;
import columns.RecordState;
import contract.ContractCallback;
import contract.ContractDetails;
import contract.ContractId;
import contract.SecType;
import data.PositionHolder;
import messages.FixMessageBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static messages.tags.MessageTags.*;

public class ContractRecord extends AccountBase {
    
    /**
     * Raised by nextId once per constructed record, so ids count up from "Q1" in construction
     * order.
     */
    private static int idCounter = 0;
    
    /**
     * Built while the class loads, right after idCounter is set to 0, so it takes the first id,
     * "Q1", before any other record.
     */
    public static final ContractRecord empty = new ContractRecord(new ContractId(""));

    /**
     * Handed out as the object itself by getUpdating, so callers share and set the same flag. Here
     * it is only set to false, when an AUCTION_PRICE_NOTE field arrives and in clearFields.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    
    private String description;
    private String symbol;
    
    private String exchange;
    private String listingExchange;
    private String category;
    private String industry;
    private String subcategory;
    private String tradingClass;

    private String dailyPnl;
    private String unrealizedPnl;
    private String marketValue;
    private String position;
    private String volume;
    private String lastTrade;
    private String lastPrice;

    private String bidSize; 
    private String askSize;
    private String askPrice;
    
    private String secondaryName;
        
    private String conidExchange;
    private String longName;
    private String companyName;
    private String closePrice;
    private String openPrice;
    private String highPrice;
    private String lowPrice;
    private String vwap;
    private String marketName;
    private String minTick;

    private String auctionPrice;
    private String rawDetail;
    private String orderTypes;
    private String validExchanges;
    private String timeZoneName;
    private String tradingHours;
    private String liquidHours;
    private String underlyingSymbol;
    private String underlyingType;
    private String secType;
    /** the sec types the contract's symbol is traded as (its own, its options ...), as its quote lists them */
    private String secTypes;
    
    /**
     * Null until a RANK field arrives. clearFields never resets it, and toSnapshot only includes
     * it while the RANK column is subscribed.
     */
    private Integer rank;
    /**
     * applyMessage takes a PRIORITY value only when it differs from Integer.MAX_VALUE. clearFields
     * never resets it.
     */
    private int priority = Integer.MAX_VALUE; // Integer.MAX_VALUE means not set
    /**
     * Filled once by getDisplayNameComputed and kept after that; nothing here clears it.
     */
    private String displayName;
    /**
     * Holds the result of getDisplayNameCached; null means it is recomputed on the next read.
     */
    private String cachedDisplayName;
    /**
     * Set at the very end of applyMessage, after the listeners were told, and no column id is
     * added for it. A label arriving in a message therefore shows up only on a later read.
     */
    private String contractLabel;

    
    /**
     * 0 until a PRECISION field arrives; clearFields leaves it as it is.
     */
    private int precision;
    private String currency;
    private String highLimit;
    private String lowLimit;
    private String timeZone;
    private String week52High;

    private String avgVolume;
    private String avgVolumeText;
    private String avgVolumeSecondary;
    
    private String  auctionPriceText;
    private String  auctionPriceNote;
    private String  auctionVolumeText;
    private String  auctionVolumeNote;
    private String  auctionOpen;
    private String  auctionClose;
    private String  settlement;
    private String  markPrice;
    private String  markNote;
    private String  historyNote;
    private String  note;
    private String  optionData;
    private String  extraData;
    private String  extraText;
    /**
     * Kept as a Double because PRICE_CHANGE is read as a number; clearFields keeps it.
     */
    private Double priceChange;
    private String  calendar;
    private String bondNote;
    private String newsFlag;
    private String tooltip;
    private String tradeNote;
    private String tradeRule;
    private String bondJson;
    private String bondCoupon;
    /**
     * Parsed from the BOND_MATURITY text and walked by getJsonString. If the text fails to parse,
     * the previous object stays but the column is still reported.
     */
    private JSONObject bondMaturity;
    private String bondIssuer;
    private String bondRating;
    private String bondSettle;
    private String bondNotes;
    private String bondFlags;
    private String bondSpread;
    private String bondYield;
    private String bondPrice;
    private String bondDuration;
    private String bondCallable;
    /**
     * Three states: null before any SUBSCRIBED field, false once the server sent false (see
     * isRemoved), and true. Only clearFields(true) resets it to null.
     */
    private Boolean subscribed;
    
    /**
     * Created on demand by getPriceHistory and dropped by onReset and clearFields, so the next
     * history starts from a new holder.
     */
    private PositionHolder priceHistory;
        
    /**
     * Null while the record has no listener. addInternal creates it, and removeInternal drops it
     * once no column is left (clearFields(true) also drops it). applyMessage tells no one while it
     * is null.
     */
    private RecordState recordState; 
    
    ContractRecord(ContractId contract) {
        // nextId is evaluated as the argument, so every construction, including the empty record,
        // takes a new id.
        super(contract,nextId());
    }
    
    
    
    public AtomicBoolean getUpdating() {
        // Returns the shared AtomicBoolean itself, not its value, so a caller's set is seen by
        // this record.
        return updating;
    }

    public String getDescription(){
        return description;
    }

    /**
     * The zigzag mark of the record: trading in the contract is halted (its price state 5).
     */
    public boolean hasZigzag() {
        return getPriceState() == 5;
    }

    /**
     * The mark's text, the halted contract's symbol; null while the contract trades.
     */
    public String getZigzag() {
        // Reads the price state through hasZigzag, so the symbol is returned only for price state
        // 5.
        return hasZigzag() ? getSymbol() : null;
    }

    public String getSymbol(){
        return symbol;
    }

    public String getExchange(){
        return exchange;
    }

    public String getListingExchange(){
        return listingExchange;
    }

    public String getCategory(){
        return category;
    }

    public String getIndustry(){
        return industry;
    }

    public String getSubcategory(){
        return subcategory;
    }

    public String getTradingClass(){
        return tradingClass;
    }

    public String getConidExchange(){
        return conidExchange;
    }

    public String getLongName(){
        return longName;
    }

    public String getCompanyName(){
        return companyName;
    }
    
    public String getClosePrice(){
        return closePrice;
    }

    public String getOpenPrice(){
        return openPrice;
    }

    public String getMarketName(){
        return marketName;
    }

    public String getMinTick(){
        return minTick;
    }

    public String getOrderTypes(){
        return orderTypes;
    }

    public String getValidExchanges(){
        return validExchanges;
    }

    public String getTimeZoneName(){
        return timeZoneName;
    }

    public String getTradingHours(){
        return tradingHours;
    }

    public String getLiquidHours(){
        return liquidHours;
    }

    /** The underlying of the contract; null while the record has no underlying symbol. */
    public contract.UnderlyingInfo getUnderlying() {
        return Logger.isEmpty(underlyingSymbol) ? null : new contract.UnderlyingInfo(underlyingSymbol, underlyingType);
    }

    /** The exchange the best bid and offer are shown for: the record's exchange. */
    public String getBboExchange() {
        return getExchange();
    }

    public String getPositionString() {
        // The same string as getPosition, position text as the server sent it.
        return getPosition();
    }

    /** A screen's quote listener gets the record's columns from now on. */
    public void subscribe(StatefulListener listener) {
        // Goes through addInternal with refreshDelayed false, the same path add and addListener
        // take, so subscriptions refresh at once when the columns change.
        addInternal(listener, false);
    }

    public void unsubscribe(StatefulListener listener, boolean refreshDelayed) {
        // With refreshDelayed true nothing is refreshed, and the RecordState is kept even when
        // this was the last listener.
        removeInternal(listener, refreshDelayed);
    }

    /** The price wheel's drop-down is told of the record's bid, ask and mid while it is open. */
    public void addListener(StatefulListener listener) {
        // Same as subscribe: add calls addInternal without delaying the refresh.
        add(listener);
    }

    public void removeListener(StatefulListener listener) {
        // Runs through the synchronized remove, which never delays the refresh.
        remove(listener);
    }

    /** The market data availability a price's diamond shows (none for realtime data). */
    public String getDiamond() {
        return getMarketDataAvailability();
    }

    public String getUnderlyingSymbol(){
        return underlyingSymbol;
    }

    public String getUnderlyingType(){
        return underlyingType;
    }

    public String getSecType(){
        return secType;
    }
    
    public String getPosition(){
        return position;
    }
    
    public String getDailyPnl(){
        return dailyPnl;
    }

    /**
     * The account the record's position is held in (FIX tag 1), as a partition's row shows it.
     */
    public String getAccountLabel() {
        // Read from the base buffer by the tag's numeric id rather than from a field of this
        // record.
        return getBufferValue(messages.fix.FixTags.ACCOUNT.tagId());
    }

    public String getUnrealizedPnl(){
        return unrealizedPnl;
    }
    
    public String getLastTrade(){
        return lastTrade;
    }

    public String getLastTradeText() {
        // Plain alias of getLastTrade.
        return getLastTrade();
    }
    
    public String getLastPrice(){
        return lastPrice;
    }

    public String getVolume(){
        return volume;
    }
    
    public String getMarketValue(){
        return marketValue;
    }

    public String getBidSize(){
        return bidSize;
    }

    public String getAskSize(){
        return askSize;
    }

 
    public String getAskPrice(){
        return askPrice;
    }
    
    public int getPriority(){
        // Integer.MAX_VALUE until the server sends a priority.
        return priority;
    }
    
  
    public String getHighPrice(){
        return highPrice;
    }

    public String getLowPrice(){
        return lowPrice;
    }

    public String getVwap(){
        return vwap;
    }
    
    public Integer getRank(){
        // Null until a RANK field arrives or setRank is called.
        return rank;
    }
    
    public int getPrecision(){
        // 0 until a PRECISION field arrives.
        return precision;
    }
    
    public String getCurrency(){
        return currency;
    }
    
    public String getContractLabel(){
        return contractLabel;
    }

    public String getHighLimit(){
        return highLimit;
    }

    public String getLowLimit(){
        return lowLimit;
    }

    public String getTimeZone(){
        return timeZone;
    } 
    
    public String getWeek52High(){
        return week52High;
    }

    public String getAvgVolumeText() {
        return avgVolumeText;
    }

    public String getAvgVolume(){
        return avgVolume;
    }
    
    public String getAvgVolumeSecondary(){
        return avgVolumeSecondary;
    }
    
    public String getAuctionPriceText(){
        return auctionPriceText;
    }
    
    public String getAuctionPriceNote(){
        return auctionPriceNote;
    }
    
    public String getAuctionVolumeText(){
        return auctionVolumeText;
    }
    
    public String getAuctionVolumeNote(){
        return auctionVolumeNote;
    }
    
    public String getAuctionOpen(){
        return auctionOpen;
    }
    
    public String getAuctionClose(){
        return auctionClose;
    }
    
    public String getSettlement(){
        return settlement;
    }
    
    public String getMarkPrice(){
        return markPrice;
    }
    
    public String getMarkNote(){
        return markNote;
    }
    
    public String getHistoryNote(){
        return historyNote;
    }
    
    public String getNote(){
        return note;
    }
    
    public String getOptionData(){
        return optionData;
    }
    
    public String getExtraData(){
        return extraData;
    }
    
    public String getExtraText(){
        return extraText;
    }
    
    public Double getPriceChange(){
        return priceChange;
    }
    
    public String getCalendar(){
        return calendar;
    }

    public String getBondNote(){
        return bondNote;
    }

    public String getTradeNote(){
        return tradeNote;
    }
    
    public String getTradeRule(){
        return tradeRule;
    }
    
    public String getFinancialNote(){
        // Looked up through the inherited resolve with the FINANCIAL_NOTE key; no field of this
        // record holds it.
        return resolve(FINANCIAL_NOTE.key());
    }
    
    public String getFinancialDetail(){
        // Looked up through resolve with the FINANCIAL_DETAIL key, like getFinancialNote.
        return resolve(FINANCIAL_DETAIL.key());
    }

    public ContractDetails getContractDetails() {
        // The details stored on the base; null until a details answer has been stored, as
        // hasDisplayName and requestDetailsInternal check.
        return getConnection();
    }

    public String getIconKey() {
        // The icon is keyed by the sec type text, so it is null until SEC_TYPE arrives or after
        // clearTradeFields.
        return secType;
    }

    public String getBidCode() {
        return resolve("BID_CODE");
    }

    public String getYearlyHigh() {
        // The same field as getWeek52High, while the low comes from resolve with "WEEK52_LOW".
        return week52High;
    }

    public String getYearlyLow() {
        return resolve("WEEK52_LOW");
    }

    public String getBusinessDescription() {
        return companyName;
    }

    public String getUnderlyingDescription() {
        return underlyingSymbol;
    }

    public String getOptionDescription() {
        return optionData;
    }
    
    /**
     * The market data availability the server names for this record (its sub name).
     */
    public String getMarketDataAvailability() {
        return getSubName();
    }

    /** The market data availability, which decides whether the record's data is delayed or frozen. */
    public String getSubscriptionState() {
        return getMarketDataAvailability();
    }

    public String getSymbolText() {
        return getSymbol();
    }

    /** The market data availability, as the performance details' check (its "d" code) reads it. */
    public String getCategoryKey() {
        return getMarketDataAvailability();
    }

    /** A combo's legs as the server sends them (the COMBO_LEGS field). */
    public String getLegs() {
        return getFieldValue(ColumnIds.COMBO_LEGS);
    }

    /** The server ended the record's subscription (it sent SUBSCRIBED false). */
    public boolean isRemoved() {
        return Boolean.FALSE.equals(subscribed);
    }

    /** Takes the contract's full details, as a details request answers them. */
    public void applyDetails(ContractDetails details) {
        // Takes the same onSuccess path a details request's answer takes.
        onSuccess(details);
    }

    public String getAverageVolume() {
        return getAvgVolume();
    }

    /** The record's sec type codes, which the details screen matches derivative types against. */
    public String getSecTypes() {
        // Falls back to the single sec type while no SEC_TYPES field has come. clearFields never
        // resets secTypes, so an old list can outlive a clear.
        return secTypes != null ? secTypes : getSecType();
    }

    public String getBondJson(){
        return bondJson;
    }
    
    public String getBondCoupon(){
        return bondCoupon;
    }
    
    public JSONObject getBondMaturity(){
        return bondMaturity;
    }
    
    public String getBondIssuer(){
        return bondIssuer;
    }
    
    public String getBondRating(){
        return bondRating;
    }
    
    public String getBondNotes(){
        return bondNotes;
    }
    
    public String getBondFlags(){
        return bondFlags;
    }
    
    public String getBondSpread(){
        return bondSpread;
    }
    
    public String getBondYield(){
        return bondYield;
    }
    
    public String getBondPrice(){
        return bondPrice;
    }
    
    public String getBondDuration(){
        return bondDuration;
    }
    
    public String getBondCallable(){
        return bondCallable;
    }
    
    public Boolean isSubscribed(){
        // While subscription tracking is off this always answers TRUE. While it is on, it returns
        // the stored value, which is null before any SUBSCRIBED field.
        return Control.getInstance().getReadOnlyState().isSubscriptionTracked() ? subscribed : Boolean.TRUE;
    }
    
    
    
    public String getNewsFlag() {
        return newsFlag;
    }

    public String getTooltip() {
        return tooltip;
    }

    
    public void setRank(Integer rank){
        this.rank = rank;
    }
    
    private static String nextId() {
        // Pre-increment, so the first id handed out is "Q1", the next "Q2".
        return "Q" + String.valueOf(++idCounter);
    }

    public boolean hasDisplayName() {
        // True only when details are stored and their underlying is exactly "-".
        return getConnection() != null && Logger.safeEquals("-", getConnection().getUnderlying()) ;
    }
    @Override
    public void onMessage(final FixMessageBuffer in) {
        
        // if there is a UI thread, then use it
        final UiThread uiThread = Control.getInstance().getUiThread();
        if ( uiThread != null) {
            uiThread.post( new Runnable() {
                @Override
                public void run() {
                   applyMessage(in);
                }
            });
        } else
           applyMessage(in);
    }

    @Override
    public void onReset() {
        super.onReset();
        // Dropping the holder makes getPriceHistory build an empty one for the next history.
        priceHistory = null;
    }

    
    /**
     * Applies the message fields and notifies the record state about the changed columns.
     */
    private void applyMessage(FixMessageBuffer in) {
        // The base class takes its part of the buffer first, so base values such as the names are
        // current before the fields below are copied.
        super.onMessage( in);

        // Collects the column id of every field present in this message, in the order of the
        // checks below. A field that arrives with an unchanged value is still listed.
        List<Integer> chgList = new ArrayList<Integer>();
        String tmp;
                        
        if( (tmp = NAME.get(in) ) != null) {
            // Stored through the base's setDisplayName, not the displayName field that
            // getDisplayNameComputed fills.
            setDisplayName(tmp);
            chgList.add( ColumnIds.NAME);
        }   

        if( (tmp = DESCRIPTION.get(in) ) != null) {
            description = tmp;
            chgList.add( ColumnIds.DESCRIPTION);
        }
                
        if( (tmp = SYMBOL.get(in) ) != null) {
            symbol = tmp;
            chgList.add( ColumnIds.SYMBOL);
            cachedDisplayName = null; // reset cache
        }
               
        if( (tmp = EXCHANGE.get(in) ) != null) {
            exchange = tmp;
            chgList.add( ColumnIds.EXCHANGE);
        }
        
        if( (tmp = LISTING_EXCHANGE.get(in) ) != null) {
            listingExchange = tmp;
            chgList.add( ColumnIds.LISTING_EXCHANGE);
        }   

        if( (tmp = CATEGORY.get(in) ) != null) {
            category = tmp;
            chgList.add( ColumnIds.CATEGORY);
        }   

        if( (tmp = INDUSTRY.get(in) ) != null) {
            industry = tmp;
            chgList.add( ColumnIds.INDUSTRY);
        }   

        if( (tmp = SUBCATEGORY.get(in) ) != null) {
            subcategory = tmp;
            chgList.add( ColumnIds.SUBCATEGORY);
        }   
        
        if( (tmp = TRADING_CLASS.get(in) ) != null) {
            tradingClass = tmp;
            chgList.add( ColumnIds.TRADING_CLASS);
        }
                
        if( (tmp = CONID_EXCHANGE.get(in) ) != null) {
            conidExchange = tmp;
            chgList.add( ColumnIds.CONID_EXCHANGE);
        }    
    
        if( (tmp = LONG_NAME.get(in) ) != null) {
            longName = tmp;
            chgList.add( ColumnIds.LONG_NAME);
        }  
        
        if( (tmp = COMPANY_NAME.get(in) ) != null) {
            companyName = tmp;
            chgList.add( ColumnIds.COMPANY_NAME);
        }    
        
        if( (tmp = CLOSE_PRICE.get(in) ) != null) {
            closePrice = tmp;
            chgList.add( ColumnIds.CLOSE_PRICE);
        }
        
        if( (tmp = OPEN_PRICE.get(in)) != null ) {
            openPrice = tmp;
            chgList.add( ColumnIds.OPEN_PRICE);
        }    
        
        if( (tmp = MARKET_NAME.get(in)) != null ) {
            marketName = tmp;
            chgList.add( ColumnIds.MARKET_NAME);
        }  
        
        if( (tmp = MIN_TICK.get(in) ) != null) {
            minTick = tmp;
            chgList.add( ColumnIds.MIN_TICK);
        }     
        
        if( (tmp = EXTRA_TEXT.get(in)) != null ) {
            extraText = tmp;
            chgList.add( ColumnIds.EXTRA_TEXT);
        }           

        // Read as an Integer and kept as its decimal text, for example 3 becomes "3".
        Integer tmpI = NEWS_FLAG.getInteger(in);
        if( tmpI != null ) {
            newsFlag = tmpI.toString();
            chgList.add( ColumnIds.NEWS_FLAG);
        }  
        
        if( (tmp = POSITION.get(in) ) != null) {
            // Compares against the old position before it is overwritten. A move from "100" to "0"
            // clears the last trade, last price, sec type, ask price and market value first, while
            // "0" after a null or empty position clears nothing. The cleared columns are not added
            // to chgList.
            if( Logger.isNotEmpty(position) && Logger.safeEquals("0", tmp) ) {
                clearTradeFields();
            }
            position = tmp;
            chgList.add( ColumnIds.POSITION);
        }  

        if( (tmp = DAILY_PNL.get(in) ) != null) {
            dailyPnl = tmp;
            chgList.add( ColumnIds.DAILY_PNL);
        }    

        if( (tmp = messages.fix.FixTags.UNREALIZED_PNL.get(in) ) != null) {
            unrealizedPnl = tmp;
            chgList.add( ColumnIds.UNREALIZED_PNL);
        }

        if( (tmp = LAST_TRADE.get(in) ) != null) {
            lastTrade = tmp;
            chgList.add( ColumnIds.LAST_TRADE);
        }
        
        if( (tmp = LAST_PRICE.get(in) ) != null) {
            lastPrice = tmp;
            chgList.add( ColumnIds.LAST_PRICE);
        }        

        if( (tmp = VOLUME.get(in) ) != null) {
            volume = tmp;
            chgList.add( ColumnIds.VOLUME);
        }

        if( (tmp = MARKET_VALUE.get(in) ) != null) {
            marketValue = tmp;
            // One field reports two columns, the market value and its secondary column.
            chgList.add( ColumnIds.MARKET_VALUE);
            chgList.add( ColumnIds.MARKET_VALUE_SECONDARY);
        }      

        if( (tmp = BID_SIZE.get(in) ) != null) {
            bidSize = tmp;
            chgList.add( ColumnIds.BID_SIZE);
        }

        if( (tmp = ASK_SIZE.get(in) ) != null) { 
            askSize = tmp;
            chgList.add( ColumnIds.ASK_SIZE);
        }

        if( (tmp = ASK_PRICE.get(in) ) != null) {
            askPrice = tmp;
            chgList.add( ColumnIds.ASK_PRICE);
        }  
        
        // Unlike the other fields, PRIORITY signals absence with Integer.MAX_VALUE rather than
        // null.
        if( (tmpI = PRIORITY.get(in) ) != Integer.MAX_VALUE) {
            priority = tmpI;
            chgList.add( ColumnIds.PRIORITY);
            cachedDisplayName = null; // reset cache
        }
        
        // Kept in a local so the notification below can tell a full record from a partial update;
        // no column id is added for it.
        String recordData = RECORD_DATA.get(in);
        if( recordData != null) {
            resolve(recordData);
        }  
        
        if( (tmp = LABEL_PRIMARY.get(in) ) != null) {
            getLabels().setPrimary(tmp);
            chgList.add( ColumnIds.LABEL_PRIMARY);
        }        
        
        if( (tmp = LABEL_TERTIARY.get(in) ) != null) {
            getLabels().setTertiary(tmp);
            chgList.add( ColumnIds.LABEL_TERTIARY);
        }        
        
        if( (tmp = LABEL_SECONDARY.get(in) ) != null) {
            getLabels().setSecondary(tmp);
            chgList.add( ColumnIds.LABEL_SECONDARY);
        }        
        
        if( (tmp = FIFTH_NAME.get(in) ) != null) {
            setFifthName(tmp);
            chgList.add( ColumnIds.FIFTH_NAME);
            cachedDisplayName = null; // reset cache
        }       

        if( (tmp = SUB_NAME.get(in) ) != null) {
            setSubName(tmp);
            chgList.add( ColumnIds.SUB_NAME);
        }       

        if( (tmp = SIXTH_NAME.get(in) ) != null) {
            setSixthName(tmp);
            chgList.add( ColumnIds.SIXTH_NAME);
        }

        if( (tmp = ORDER_TYPES.get(in) ) != null) {
            orderTypes = tmp;
            chgList.add( ColumnIds.ORDER_TYPES);
        }        

        if( (tmp = VALID_EXCHANGES.get(in) ) != null) {
            validExchanges = tmp;
            chgList.add( ColumnIds.VALID_EXCHANGES);
        }        

        if( (tmp = EXCHANGE_NAMES.get(in) ) != null) {
            // Keyed by getBboExchange, which is the exchange. An EXCHANGE field earlier in the
            // same message is already stored, so the key reflects this message.
            Control.getInstance().setInstrumentData(getBboExchange(), tmp);
        }

        // Stored without a column id; clearFields never resets it.
        Integer flags = FUNDAMENTALS_FLAGS.get(in);
        if (flags != null) {
            fundamentalsFlags = flags;
        }

        if( (tmp = TIME_ZONE_NAME.get(in) ) != null) {
            timeZoneName = tmp;
            chgList.add( ColumnIds.TIME_ZONE_NAME);
        }        

        if( (tmp = AUCTION_PRICE.get(in) ) != null) {
            auctionPrice = tmp;
            chgList.add( ColumnIds.AUCTION_PRICE);
        }       
        
        if( (tmp = RAW_DETAIL.get(in) ) != null) {
            rawDetail = tmp;
            chgList.add( ColumnIds.RAW_DETAIL);
        }   
        
        if( (tmp = HIGH_PRICE.get(in) ) != null) {
            highPrice = tmp;
            chgList.add( ColumnIds.HIGH_PRICE);
        }       
        
        if( (tmp = LOW_PRICE.get(in) ) != null) {
            lowPrice = tmp;
            chgList.add( ColumnIds.LOW_PRICE);
        }   
        
        if( (tmp = VWAP.get(in) ) != null) {
            vwap = tmp;
            chgList.add( ColumnIds.VWAP);
        }   
        
        if( ( tmp = TRADING_HOURS.get(in) ) != null) {
            tradingHours = tmp;
            chgList.add( ColumnIds.TRADING_HOURS);
        }
        
        if( ( tmp= LIQUID_HOURS.get(in) ) != null) {
            liquidHours = tmp;
            chgList.add( ColumnIds.LIQUID_HOURS);
        }

        if( (tmp = UNDERLYING_SYMBOL.get(in) ) != null) {
            underlyingSymbol = tmp;
            chgList.add( ColumnIds.UNDERLYING_SYMBOL);
        }        

        if( (tmp = UNDERLYING_TYPE.get(in) ) != null) {
            underlyingType = tmp;
            chgList.add( ColumnIds.UNDERLYING_TYPE);
        }        
        
        if( (tmp = SEC_TYPE.get(in) ) != null) {
            secType = tmp;
            chgList.add( ColumnIds.SEC_TYPE);
        }       

        // Stored without a column id, so listeners are not told of it.
        if( (tmp = messages.fix.FixTags.SEC_TYPES.get(in) ) != null) {
            secTypes = tmp;
        }
        
        if( (tmp = FOURTH_NAME.get(in) ) != null) {
            setFourthName(tmp);
            chgList.add( ColumnIds.FOURTH_NAME);
            cachedDisplayName = null; // reset cache
        }
          
        Long tml = UPDATE_TIME.get(in);
        if(  tml != null) {
            setUpdateTime(tml);
            chgList.add( ColumnIds.UPDATE_TIME);
        }
        
        // Stored without a column id, and unlike the fourth and fifth names it does not drop the
        // display name cache.
        if( (tmp = FIRST_NAME.get(in) ) != null) {
            setFirstName(tmp);
        } 
        
        if( (tmp = SECOND_NAME.get(in) ) != null) {
            setSecondName(tmp);
            chgList.add( ColumnIds.SECOND_NAME);
        }
        
        if( (tmp = THIRD_NAME.get(in) ) != null) {
            setThirdName(tmp);
            chgList.add( ColumnIds.THIRD_NAME);
        }
        
        tmpI = RANK.getInteger(in);
        if( tmpI != null ) {
            rank = tmpI;
            chgList.add( ColumnIds.RANK);
        }          
 
        
        // Precision and currency are stored without column ids.
        tmpI = PRECISION.getInteger(in);
        if( tmpI != null ) {
            precision = tmpI;
        }
        
        if( (tmp = CURRENCY.get(in) ) != null) {
            currency = tmp;
        }

        String historyData = PRICE_HISTORY.get(in);
        if( historyData != null) {
            // getPriceHistory creates the holder on the first history, so the data is applied to a
            // fresh holder after a reset or clear.
            PositionHolder ph = getPriceHistory();
            if( ph != null ) {
                ph.update( historyData);
            }
        }
        
        tmpI = STATUS.getInteger(in);
        if( tmpI != null ) {
            setStatus(tmpI.intValue());
            chgList.add( ColumnIds.STATUS);
        }
        
        if( (tmp = HIGH_LIMIT.get(in) ) != null) {
            highLimit = tmp;
            chgList.add( ColumnIds.HIGH_LIMIT);
        }        
        
        if( (tmp = LOW_LIMIT.get(in) ) != null) {
            lowLimit = tmp;
            chgList.add( ColumnIds.LOW_LIMIT);
        }        
        
        if( (tmp = TIME_ZONE.get(in) ) != null) {
            timeZone = tmp;
            chgList.add( ColumnIds.TIME_ZONE);
        }        
        
        if( (tmp = WEEK52_HIGH.get(in) ) != null) {
            week52High = tmp;
            chgList.add( ColumnIds.WEEK52_HIGH);
        }        

        
        // Stored without a column id, and only clearFields(true) resets it.
        if( (tmp = AVG_VOLUME_TEXT.get(in) ) != null) {
            avgVolumeText = tmp;
        }
        
        if( (tmp = AVG_VOLUME.get(in) ) != null) {
            avgVolume = tmp;
            chgList.add( ColumnIds.AVG_VOLUME);
        }        
        
        if( (tmp = AVG_VOLUME_SECONDARY.get(in) ) != null) {
            avgVolumeSecondary = tmp;
            chgList.add( ColumnIds.AVG_VOLUME_SECONDARY);
        }        
        
        if( (tmp = AUCTION_PRICE_TEXT.get(in) ) != null) {
            auctionPriceText = tmp;
            chgList.add( ColumnIds.AUCTION_PRICE_TEXT);
        }
        
        if( (tmp = AUCTION_PRICE_NOTE.get(in) ) != null) {
            // Stored without a column id; its arrival clears the updating flag.
            auctionPriceNote = tmp;
            getUpdating().set(false);
        } 
        
        if( (tmp = AUCTION_VOLUME_TEXT.get(in) ) != null) {
            auctionVolumeText = tmp;
            chgList.add( ColumnIds.AUCTION_VOLUME_TEXT);
        }        
        
        if( (tmp = AUCTION_VOLUME_NOTE.get(in) ) != null) {
            auctionVolumeNote = tmp;
            chgList.add( ColumnIds.AUCTION_VOLUME_NOTE);
        }
        
        if( (tmp = AUCTION_OPEN.get(in) ) != null) {
            auctionOpen = tmp;
            chgList.add( ColumnIds.AUCTION_OPEN);
        }

        if( (tmp = AUCTION_CLOSE.get(in) ) != null) {
            auctionClose = tmp;
            chgList.add( ColumnIds.AUCTION_CLOSE);
        }        

        
        if( (tmp = SETTLEMENT.get(in) ) != null) {
            settlement = tmp;
            chgList.add( ColumnIds.SETTLEMENT);
        }    
        
        if( (tmp = MARK_PRICE.get(in) ) != null) {
            markPrice = tmp;
            chgList.add( ColumnIds.MARK_PRICE);
        }
        
        if( (tmp = MARK_NOTE.get(in) ) != null) {
            markNote = tmp;
            chgList.add( ColumnIds.MARK_NOTE);
        }
        
        if( (tmp = HISTORY_NOTE.get(in) ) != null) {
            historyNote = tmp;
            chgList.add( ColumnIds.HISTORY_NOTE);
        }
        
        if( (tmp = NOTE.get(in) ) != null) {
            note = tmp;
            chgList.add( ColumnIds.NOTE);
        }

        if( (tmp = OPTION_DATA.get(in) ) != null) {
            optionData = tmp;
            chgList.add( ColumnIds.OPTION_DATA);
        }
        
        if( (tmp = EXTRA_DATA.get(in) ) != null) {
            extraData = tmp;
            chgList.add( ColumnIds.EXTRA_DATA);
        }  
        
        if( (tmp = TOOLTIP.get(in) ) != null) {
            tooltip = tmp;
            chgList.add( ColumnIds.TOOLTIP);
        }        
        
        // Read as a Double, so the field is numeric rather than text.
        Double tmpD = PRICE_CHANGE.get(in);
        if( tmpD != null) {
            priceChange = tmpD;
            chgList.add( ColumnIds.PRICE_CHANGE);
        }
        
        if( (tmp = CALENDAR.get(in) ) != null) {
            calendar = tmp;
            chgList.add( ColumnIds.CALENDAR);
        }
        
        if( (tmp = BOND_NOTE.get(in) ) != null) {
            bondNote = tmp;
            chgList.add( ColumnIds.BOND_NOTE);
        }
        
        if( (tmp = TRADE_NOTE.get(in) ) != null) {
            tradeNote = tmp;
            chgList.add( ColumnIds.TRADE_NOTE);
        }  
        
        if( (tmp = TRADE_RULE.get(in) ) != null) {
            tradeRule = tmp;
            chgList.add( ColumnIds.TRADE_RULE);
        }  
        
        if( (tmp = BOND_JSON.get(in) ) != null) {
            bondJson = tmp;
            chgList.add( ColumnIds.BOND_JSON);
        }
        
        if( (tmp = BOND_COUPON.get(in) ) != null) {
            bondCoupon = tmp;
            chgList.add( ColumnIds.BOND_COUPON);
        }

        if( (tmp = BOND_MATURITY.get(in) ) != null) {
            // Invalid JSON is logged and leaves the previous object, yet the column below is
            // reported either way.
            try {
                bondMaturity = new JSONObject(tmp);
            } catch( JSONException e) {
                Logger.warning( "Invalid Bond Data JSON: " + e.getMessage() );
            }
            chgList.add( ColumnIds.BOND_MATURITY);
        }

        if( (tmp = BOND_ISSUER.get(in) ) != null) {
            bondIssuer = tmp;
            chgList.add( ColumnIds.BOND_ISSUER);
        }
        
        if( (tmp = BOND_RATING.get(in) ) != null) {
            bondRating = tmp;
            chgList.add( ColumnIds.BOND_RATING);
        }
        
        if( (tmp = BOND_SETTLE.get(in) ) != null) {
            bondSettle = tmp;
            chgList.add( ColumnIds.BOND_SETTLE);
        }
        
        if( (tmp = BOND_NOTES.get(in) ) != null) {
            bondNotes = tmp;
            chgList.add( ColumnIds.BOND_NOTES);
        }
        
        if( (tmp = BOND_FLAGS.get(in) ) != null) {
            bondFlags = tmp;
            chgList.add( ColumnIds.BOND_FLAGS);
        }
        
        if( (tmp = BOND_SPREAD.get(in) ) != null) {
            bondSpread = tmp;
            chgList.add( ColumnIds.BOND_SPREAD);
        }
        
        if( (tmp = BOND_YIELD.get(in) ) != null) {
            bondYield = tmp;
            chgList.add( ColumnIds.BOND_YIELD);
        }
        
        if( (tmp = BOND_PRICE.get(in) ) != null) {
            bondPrice = tmp;
            chgList.add( ColumnIds.BOND_PRICE);
        }

        if( (tmp = BOND_DURATION.get(in) ) != null) {
            bondDuration = tmp;
            chgList.add( ColumnIds.BOND_DURATION);
        }
        
        if( (tmp = BOND_CALLABLE.get(in) ) != null) {
            bondCallable = tmp;
            chgList.add( ColumnIds.BOND_CALLABLE);
        }      
        
        // A Boolean, so absent (null) leaves the stored state untouched.
        Boolean tmpB = SUBSCRIBED.get(in);
        if( tmpB != null) {
            subscribed = tmpB;
            chgList.add( ColumnIds.SUBSCRIBED);
        }

        // record data means a full update, otherwise only the changed columns are reported
        RecordState state = recordState;
        if( state != null ) {
            // With RECORD_DATA the collected chgList is not passed on; the state gets the whole
            // record instead.
            if( recordData != null ) {
                state.fullUpdate(this);
            } else {
                state.update(chgList, this);
            }
            
            // The history is reported separately, so listeners hear of it even when no other
            // column changed.
            if( historyData != null ) {
                state.notifyHistory(this);
            }
        }

        // Applied after the notification and without a column id.
        if( (tmp = CONTRACT_LABEL.get(in) ) != null) {
            contractLabel = tmp;
        }
    }

    @Override
    public void clearFields( boolean forAll) {
        
        // The base clears its own fields first, then this class's.
        super.clearFields( forAll);

        description = null;
        symbol = null;
        // Symbol is cleared, so the cached display name must go too, or it would still show the
        // old symbol.
        cachedDisplayName = null;

        exchange = null;
        listingExchange = null;
        category = null;
        industry = null;
        subcategory = null;
        tradingClass = null;
        
        marketValue = null;

        secondaryName = null;
        bidSize = null;
        askSize = null;

        conidExchange = null;
        longName = null;
        companyName = null;
        marketName = null;
        minTick = null;
        orderTypes = null;
        validExchanges = null;
        timeZoneName = null;
        secType = null;
        position = null;
        dailyPnl = null;
        unrealizedPnl = null;
        lastTrade = null;
        lastPrice = null;
        volume = null;
        askPrice = null;
        closePrice = null;
        openPrice = null;
        highPrice = null;
        lowPrice = null;
        vwap = null;
        auctionPrice = null;
        rawDetail = null;
        currency = null;

        if ( forAll ) {
            liquidHours = null;
            tradingHours = null;
            // Dropping the state here means a clear with forAll reaches no listener below.
            recordState = null;
            avgVolumeText = null;
        }

        underlyingSymbol = null;
        underlyingType = null;

        priceHistory = null;
        
        highLimit = null;
        lowLimit = null;
        timeZone = null;
        week52High = null;
        
        avgVolumeSecondary = null;
        avgVolume = null;
        auctionPriceText = null;
        auctionPriceNote = null;
        // Resets the shared flag along with the auction price note it pairs with.
        getUpdating().set(false);
        auctionVolumeText = null;
        auctionVolumeNote = null;
        auctionOpen = null;
        auctionClose = null;
        settlement = null;
        markPrice = null;
        markNote = null;
        historyNote = null;
        note = null;
        optionData = null;
        extraData = null;
        extraText = null;
        tradeNote = null;
        newsFlag = null;
        tradeRule = null;
        bondJson = null;
        bondCoupon = null;
        tradeRule = null;
        
        if( forAll ) {
            bondDuration = null;
            bondMaturity = null;
            bondPrice = null;
            bondCallable = null;
            subscribed = null;
        }
       
        // Listeners are told with the RESET column and a history notice. This happens only for
        // clears that keep the state, and not from addInternal's clear, which runs while the state
        // is still null.
        RecordState state = recordState;
        if( state != null ) {
            state.updateColumn(ColumnIds.RESET, this);
            state.notifyHistory(this);
        }
    }
    
    /**
     * Called only when a non-empty position turns to "0". It touches fields, not chgList, so
     * listeners learn of these nulls only through later updates.
     */
    private void clearTradeFields() {
        lastTrade = null;
        lastPrice = null;
        secType = null;
        askPrice = null;
        marketValue = null;
    }
    
    /**
     * Not synchronized itself; addInternal is, and refresh is not delayed.
     */
    public void add(StatefulListener l) {
        addInternal( l, false);
    }
    
    /**
     * Returns true when adding the listener changed the columns or the pp. A first listener first
     * clears values left from an earlier subscription, then creates a new RecordState. Listeners
     * are told of the current data right away.
     */
    public synchronized boolean addInternal( StatefulListener lst, boolean refreshDelayed) {

        boolean ret = true;
        
        if(recordState == null ) {
            clearFields( false);
            recordState = new RecordState();
        }
        
        // Copied before addListener so the comparison below sees the columns as they were.
        List<Integer> old = new ArrayList<>(recordState.getColumns());
        String lastPP = recordState.getPp();

        if( Control.isRelaxedMode() ) {
            Logger.log("Record lst BEFORE ADD " + describeList(), true);
        }

        List<Integer> chgd = recordState.addListener( lst );
        
        String curPP = recordState.getPp();
        // Nothing changed when the list addListener returns matches the earlier columns and the pp
        // text is equal. In that case no refresh is asked for.
        if( !ColumnIds.changed( chgd, old ) && Logger.safeEquals(lastPP, curPP) ) {
            ret = false;
        }
                
        Control c = Control.getInstance();
        if( !refreshDelayed && ret) {
            c.refreshSubscriptions();
        }

        // Logs news subscription changes from the columns before and after the add.
        notifyNewsChange(old, chgd);

        ConnectionListener isl = c.getConnectionListener();

        // notify the listener about the current data
        if( ret || getConnection() != null ) {
            try {
                lst.onEvent(this);
                if( isl != null ) {
                    isl.onRecordChanged( getSubName() );
                }
            } catch(Throwable t) {
                Logger.error("record notify error: " + AppContext.stackTraceOf(t), t);
            }
        }
        
        if( Control.isRelaxedMode() ) {
            Logger.log("Record lst " + lst.getSessionState() + " ADDED  " + describeList(), true);
        }
        return ret;
    }
    
    /**
     * Used only for the relaxed mode log lines: the columns and pp, or "EMPTY" with no state.
     */
    private String describeList() {
        return recordState == null ? "EMPTY" : recordState.getColumns() + " PP=" + Logger.describe(recordState.getPp() );
    }

    private void notifyNewsChange(List<Integer> old, List<Integer> chgd) {
        // The code logs "subscribed" whenever the new list holds NEWS, even if the old one did
        // too. It logs "unsubscribed" only when NEWS is in the old list and not the new one.
        boolean oldPosted = chgd.contains(ColumnIds.NEWS);
        boolean postedNow = old.contains(ColumnIds.NEWS);
        
        if ( oldPosted ) {
            Logger.log("Contract news subscribed  for " + getKey(), true);
        } else if (postedNow ) {
            Logger.log("Contract news unsubscribed  for " + getKey(), true);
        }
        
    }
    
    public synchronized boolean remove( StatefulListener lst) { 
        // Same as removeInternal with the refresh not delayed.
        return removeInternal( lst, false);
    }
    
    /**
     * Returns true when removing the listener changed the columns; false, doing nothing, when no
     * state exists.
     */
    public synchronized boolean removeInternal( StatefulListener lst, boolean refreshDelayed) {
        boolean ret = false;
        
        if( recordState != null) {
            if( Control.isRelaxedMode() ) {
                Logger.log("Record lst BEFORE REMOVE " + describeList(), true);
            }
            
            List<Integer> old = new ArrayList<>(recordState.getColumns());
            recordState.removeListener(lst);
            List<Integer> ne = recordState.getColumns();
            
            // Compares the columns left after the removal with the copy taken before it.
            ret = ColumnIds.changed( ne, old);

            if( !refreshDelayed && ret) {
                Control.getInstance().refreshSubscriptions();
                
                // set to null to be able to add the fields again
                if( ne.size() == 0 ) {
                    clearFields( false);
                    recordState = null;
                }
            }
            notifyNewsChange(old, ne);
            if( Control.isRelaxedMode() ) {
                Logger.log("Record lst " + lst.getSessionState() + " Removed  " + describeList(), true);
            }
        }
        
        return ret;
        
    }

    public void addAll( StatefulListener l, boolean refreshDelayed) {
        forEachSubscriber( true, l, refreshDelayed);
    }
    
    public void removeAll( StatefulListener l, boolean refreshDelayed) {
        forEachSubscriber( false, l, refreshDelayed);
    }
    
    private void forEachSubscriber( boolean activate, StatefulListener l, boolean refreshDelayed) {
        // Acts only for a combo; for a single contract addAll and removeAll do nothing, not even
        // for this record itself.
        ContractId session = getSession();
        if( session.hasCombos() ) {
            Control c = Control.getInstance();
            for( ContractId.ComboLeg leg: session.getCombos() ) {
                // Each leg's record is looked up in Control by the leg's full id, under this
                // record's session.
                ContractRecord clr = c.getContractRecord( leg.getContract().getFullId(), getSession() );
                
                if( activate ) {
                    clr.addInternal( l, refreshDelayed);
                    continue;
                }
                clr.removeInternal( l, refreshDelayed);
            }
            // After the listener has left every leg, a ResetListener is reset once, not once per
            // leg.
            if( !activate && l instanceof ResetListener ) {
                ((ResetListener)l).reset();
            }
        }
    }
    
    /**
     * Synchronized with the listener changes, so columns, pp and rank come from one consistent
     * state.
     */
    public synchronized RecordSnapshot toSnapshot() {
        RecordSnapshot snapshot = null;
        if( recordState != null ) {
            List<Integer> columns = recordState.getColumns();
            String pp = recordState.getPp();
            // Returns null when there is no state, or when it has neither columns nor a pp.
            if( !Logger.isEmptyCollection(columns) || Logger.isNotEmpty(pp) ) {
                // Rank is only put in the snapshot while the RANK column is subscribed; otherwise
                // it is null.
                Integer snapshotRank = !columns.contains(ColumnIds.RANK) ? null : rank;
                snapshot = new RecordSnapshot(getRecordId(), getKey(), ColumnList.encode(columns), snapshotRank, pp);
            }
        }
        return snapshot;
    }
    
    public void requestDetails(ContractCallback cb, String what) {
        // cachedMd true always goes to Control for new details, even when some are stored.
        requestDetailsInternal( cb, what, true);
    }

    public void requestDetailsFresh(ContractCallback cb, String what) {
        // cachedMd false answers from the stored details when there are any, and asks Control only
        // when there are none.
        requestDetailsInternal( cb, what, false);
    }

    private void requestDetailsInternal( final ContractCallback cb, String what, boolean cachedMd) {
            if( getConnection() != null && ! cachedMd ) {
                cb.onSuccess(getConnection() );
            } else {
                Control.getInstance().requestAlert(getKey(), new ContractCallback() {
    
                    @Override
                    public void onSuccess(ContractDetails obj) {
                        
                        // Stored on the record before the caller's callback runs, so the caller
                        // can read them back from this record.
                        ContractRecord.this.onSuccess(obj);
                        
                        if(Logger.isDebugEnabled() ) {
                            StringBuffer sb = new StringBuffer(100);
                            sb.append("ContractDetails OK:")
                                .append("underlying=").append( obj.getUnderlying() )
                                .append("; description=").append( obj.getDescription() )
                                .append("; companyName=").append( obj.getCompanyName() )
                                .append("; listingExchange=").append( obj.getListingExchange() )
                                .append("; availableChartPeriods=").append( obj.getChartPeriods() );
                            
                            Logger.debug( sb.toString() );
                        }
                        cb.onSuccess(obj);
                    }
    
                    @Override
                    public void onFailure(String error) {
                        if( Logger.isInfoEnabled() ) {
                            Logger.info( "ContractDetails FAIL: " + error);
                        }
                        cb.onFailure(error);
                    }
                    
                }, what);
            }
        }
    
    @Override
    public String toString() {
        return "Record[m_conidExch=" + getKey() + ", " + getConnection() + "]";
    }
    
    /**
     * Built from symbol, with the fifth name as type and priority as pp (see normalizeNumber). The
     * cache is dropped when symbol, priority or the fourth or fifth name arrive, and in clearFields.
     */
    public String getDisplayNameCached() {
        if(cachedDisplayName == null ) {
            // Example with fifth name the forex code and priority set: symbol "0.25" is cached as
            // "25".
            cachedDisplayName = normalizeNumber( symbol, getFifthName(), priority);
        }
       
        return cachedDisplayName;
    }

    
    public boolean hasPosition() {
        // Example: position "0" with daily pnl "-3" counts as a position, since only the exact
        // text "0" is treated as empty.
        return isNonEmpty( position) || isNonEmpty( dailyPnl); 
    }

    private boolean isNonEmpty(String ex) {
        // Needs a session, a non-empty text, and a text other than exactly "0"; "0.00" passes.
        return getSession() != null && Logger.isNotEmpty( ex) && ! ex.equals("0");
    }

    private boolean hasPositiveText() {
        return isPositiveText(position) || isPositiveText( dailyPnl);
    }

    private boolean isPositiveText(String ex) {
        // Only a leading "-" marks a value as negative, so "+5" and "0.00" count as positive.
        return isNonEmpty( ex) && ! ex.startsWith("-");
    }

    public boolean isMarketOpen() {
        // True when the fifth name's sec type is an option or warrant and the position or daily
        // pnl text is positive.
        return SecType.fromCode( getFifthName() ).isOptionOrWarrant() && hasPositiveText();
    }

    
    /**
     * For forex values removes leading zeros and dots after an optional sign,
     * keeping the last character when the value consists of zeros and dots only.
     */
    public static String normalizeNumber(String in, String type, int pp) {
        
        // Only forex values with a set pp, as Logger.isUnset judges it, and non-empty text are
        // changed; a single character is returned as it is.
        if( SecType.FOREX.getCode().equals( type ) && ! Logger.isUnset(pp) && Logger.isNotEmpty(in) ) {
            int len = in.length();
            if( len > 1 ) {
                // A leading sign is kept, and the scan for zeros and dots starts after it.
                int start = in.startsWith("-") || in.startsWith("+") ? 1 : 0;
                int end = start;
                int last = start;
                
                while (true) {
                    // The text held only zeros and dots, so the cut stops before the last of them.
                    // "000" becomes "0", and "+0" stays "+0" because start equals end.
                    if (end >= len) {
                        end = last;
                        break;
                    }
                    char k = in.charAt(end);
                    // Stops at the first other character. "0.25" cuts at index 2 and gives "25",
                    // and "-00.5" gives "-5", so the dot goes too.
                    if (k != '0' && k != '.') {
                        break;
                    }
                    last = end;
                    end++;
                }
                
                if( start != end ) {
                    in = in.substring(0, start) + in.substring(end);
                }
                return in;
            }
        }
        
        return in;
    }
    
    public PositionHolder getPriceHistory() {
        // Built on first use, so callers always get a holder.
        if( priceHistory == null ) {
            priceHistory = new PositionHolder( );
        }
        return priceHistory;
    }
    
    public String getDisplayNameComputed() {
        // Built once from the fifth and first names, unless the read-only state suppresses display
        // names. The built value is kept even if the names change later.
        if(Logger.isEmpty(displayName) && !Control.getInstance().getReadOnlyState().isDisplayNameSuppressed()) {
            displayName = MessageBuilder.buildDisplayName( getFifthName(), getFirstName() ); 
        }   
        
        return displayName;
    }

    public String getPreferredName() {
        String res = null, secType = getFifthName();
        
        // Futures, forex and records without a first name prefer the built display name, then the
        // first name. Other types use the first name.
        if ( SecType.FUTURE.matchesCode( secType ) ||  SecType.FOREX.matchesCode( secType ) || Logger.isEmpty( getFirstName() ) ) {
            res = Logger.isNotEmpty( getDisplayNameComputed() ) ? getDisplayNameComputed() :  getFirstName();
        } else {
            res = getFirstName();
        }
            
        // Falls back to the key when no name is known, so the result is never empty while the key
        // is set.
        return Logger.isEmpty(res) ? getKey() : res; 
    }
    
    /**
     * Created on first use by the synchronized getChartSettings and kept for the record's life.
     */
    private chart.SettingsChangeListener chartSettings;

    /** What the record's charts may show: the periods its contract details offer; null before they came. */
    public chartdata.ChartSpec getChartSpec() {
        ContractDetails details = getContractDetails();
        // The details' periods win, and the screen's periods fill in only while the details have
        // none.
        String periods = details != null ? details.getChartPeriods() : null;
        if (Logger.isEmpty(periods)) {
            periods = availableChartPeriods;
        }
        return Logger.isEmpty(periods) ? null : new chartdata.ChartSpec(periods);
    }

    /** The chart's tabs: the periods of the record's chart spec, under the name its tabs are read by. */
    @Override
    public ChartIndex getChartIndex() {
        ChartIndex index = super.getChartIndex();
        chartdata.ChartSpec spec = getChartSpec();
        // Each comma-separated period is trimmed and added under the fifth name. With no spec
        // nothing is added.
        for (String period : spec != null ? spec.getPeriods().split(",") : new String[0]) {
            index.add(getFifthName(), period.trim());
        }
        return index;
    }

    /**
     * Set only through setAvailableChartPeriods and never cleared.
     */
    private String availableChartPeriods;

    /** The chart periods a screen hands in with the contract (as a portfolio row knows them): the chart spec's until the contract details give theirs. */
    public void setAvailableChartPeriods(String periods) {
        availableChartPeriods = periods;
    }

    /** The key of the record's chart settings: its security type. */
    public String getSettingsKey() {
        // Keyed by the sec type, so it is null after clearTradeFields or a clear.
        return getSecType();
    }

    /** The chart settings the record offers (its bar sizes, periods, volume ...). */
    public synchronized chart.SettingsChangeListener getChartSettings() {
        if (chartSettings == null) {
            chartSettings = new chart.SettingsChangeListener();
        }
        return chartSettings;
    }

    /** The account a chart of the record is asked for: the selected one. */
    public String getAccountId() {
        return Control.getInstance().getAccountIdOrDefault();
    }

    /** The rule its prices are shown by: the record keeps no order rules of its own, so two decimals. */
    public control.PriceRule getPriceRule() {
        return control.PriceRule.defaultRule();
    }

    /** The last price's change and its percentage, as the server formats them. */
    public String getChange() {
        // Read from the base buffer by column id, formatted as the server sent it.
        return getBufferValue(ColumnIds.CHANGE);
    }

    public String getChangePercent() {
        return getBufferValue(ColumnIds.CHANGE_PERCENT);
    }

    public List<String>    getSymbolsList(ChartData data ) {
        List<String> res = new ArrayList<String>();
        
        ChartIndex m = getChartIndex();
        String fifthName = getFifthName();
        // Three cases. A kind its painter cannot filter gets every entry listFor gives. A set
        // filter gets listAllFor. Otherwise only the listFor entries the index contains for the
        // fifth name are kept.
        if(! ChartPainter.supportsFiltering(data.getKind() ) ) {
            res.addAll( m.listFor(fifthName) );
        } else if( ! Logger.isEmpty( data.getFilter() ) ) {
            res.addAll( m.listAllFor( fifthName) );
        } else {
            FixGroup toAdd = m.listFor(fifthName);
            for( int i =0; i< toAdd.size(); i++ ) {
                String e = toAdd.getString(i);
                if( m.contains(fifthName, toAdd.getString(i) ) ) {
                    res.add( e);
                }
            }
        }
        
        return res;
    }
    
    public String getJsonString(String... path) {
        String res = null;
        // The path needs at least one element: the last names the field, and the ones before name
        // nested objects. For example ("a", "b") reads the field b of the object a. A missing step
        // logs a warning and returns null.
        if( bondMaturity != null ) {
            String field = path[path.length-1];
            try {
                JSONObject trav = bondMaturity;
                
                if( path.length > 1) {
                    for (int i=0; i < path.length - 1; i++) {
                        trav = trav.getJSONObject(path[i]);
                    }
                }
                
                res = trav.getString(field);
            } catch( JSONException e) {
                Logger.warning( "No such field in JSON: " + field);
            }
        }
        
        return res;
    }    

    /**
     * The contract's ConidEx (its key), as the order requests name it.
     */
    // the names the order screen reads a contract by

    /** The market data availability, as the order screen's performance details check (its "d" code) reads it. */
    public String getType() {
        // The same market data availability text as getCategoryKey and getAssetClass.
        return getMarketDataAvailability();
    }

    /** The market data availability, as the order screen's performance details panel (its "d" code) reads it. */
    public String getAssetClass() {
        return getMarketDataAvailability();
    }

    public String getTitle() {
        // The preferred name, so the key when the record knows no name.
        return getPreferredName();
    }

    /**
     * The exchanges the contract trades on.
     */
    public String getExchangeInfo() {
        return getValidExchanges();
    }

    /**
     * The contract's id: whether it is a combo.
     */
    public ContractId getContractInfo() {
        return getSession();
    }

    /**
     * A combo's legs, each "ratio name", joined with ';'; null for a single contract.
     */
    public String getComboLegs() {
        ContractId session = getSession();
        // A single contract, or no session, gives null.
        if (session == null || !session.hasCombos()) {
            return null;
        }
        StringBuilder legs = new StringBuilder();
        for (ContractId.ComboLeg leg : session.getCombos()) {
            // Example: legs with ratios 1 and 2 give "1 nameA;2 nameB". A leg without a record
            // shows its full id instead of a name.
            ContractRecord record = Control.getInstance().getContractRecord(leg.getContract().getFullId(), session);
            legs.append(legs.length() > 0 ? ";" : "").append(leg.getRatio()).append(' ')
                    .append(record != null ? record.getPreferredName() : leg.getContract().getFullId());
        }
        return legs.toString();
    }

    public String getConidEx() {
        return getKey();
    }

    /** The key of the record (its ConidEx), as the contract's news and reports requests name it. */
    public String getContractKey() {
        return getKey();
    }

    private String capabilities;
    /**
     * Set from FUNDAMENTALS_FLAGS in applyMessage; 0 until then, and no clear resets it.
     */
    private int fundamentalsFlags;

    /**
     * What the contract's market data allows on this device, as market data availability codes (the order wheel:
     * MktDataAvailability.isWheelSupported); null while the server sent none (no message field carries it yet).
     */
    public String getCapabilities() {
        return capabilities;
    }

    /** The contract's fundamentals flags (bit 1: research offered); 0 while the server sent none. */
    public int getFundamentalsFlags() {
        return fundamentalsFlags;
    }

    /** The record's quote as an order ticket names it: the id of its contract (its ConidEx). */
    public QuoteInfo getQuoteInfo() {
        // A new object each call, carrying the key as the contract id.
        return new QuoteInfo(getConidEx());
    }

    /** A record's quote for an order ticket. */
    public static final class QuoteInfo {
        /**
         * Fixed when the quote is built, so a QuoteInfo keeps the id it was made with.
         */
        private final String contractId;

        QuoteInfo(String contractId) {
            this.contractId = contractId;
        }

        public String getContractId() {
            return contractId;
        }
    }
}
