package connection;

import account.AccountMessage;
import account.NoAccessHandler;
import account.OnDemandAccount;

import account2.AllowedFeaturesUpdater;
import account2.Control;
import account2.Defaults;
import account2.ErrorReason;

import alerts.AlertDetailsHandler;
import alerts.AlertsHandler;

import app.order.rules.OrderMessageListener;
import app.order.rules.OrdersHandler;
import app.position.PositionHandler;

import booktrader.BookTraderHandler;

import com.connection.auth2.AuthEncoding;
import com.connection.cert.CertificateStatus;
import com.connection.connect.ConnectionListener;
import com.connection.connect.ConnectionOptions;
import com.connection.connect.ReceiverThread;
import com.connection.fix.FixUtils;
import com.connection.util.ConnectionFailure;
import com.connection.util.FieldReader;
import com.connection.util.HexCodec;

import command.Command;
import command.KeyedCommand;
import command.SilentCommand;
import command.StreamingCommand;
import command.TimeoutCommand;

import utils.AppContext;
import utils.CountdownTimer;
import utils.FixGroup;
import utils.Logger;
import utils.MessageBuilder;

import contract.ContractRollReply;
import contract.PromptRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import login.LoginParams;
import login.ReadOnlyAccessHandler;
import login.RequestSender;

import market.LoginFlags;
import market.MarketDataHandler;
import market.PromptRegistry;
import market.RolloverProcessor;

import messages.FeaturesMessage;
import messages.FixField;
import messages.FixFields;
import messages.FixMessageFactory;
import messages.fix.FixTags;

import news.NewsFeed;

import notification.NotifyHandler;

import portfolio.MessageType;

import prompt.PromptHandler;

import quote.QuoteHandler;

import trades.TradesHandler;

import uportfolio.UPortfolioHandler;
import uportfolio.UPortfolioMessages;

import watchlist.WatchlistHandler;

public class FixDispatcher extends ReceiverThread implements atws.shared.app.TwsSession {
    public static boolean verbose = false;
    private static final String secureYesMarker = FixUtils.SOH + FixTags.SECURE_FLAG.tagId() + "=1" + FixUtils.SOH;
    private static final String secureNoMarker = FixUtils.SOH + FixTags.SECURE_FLAG.tagId() + "=0" + FixUtils.SOH;
    // values of these tags are masked before a message is logged
    private static final List<FixTags.FixTagDef> splitTags = new ArrayList(Arrays.asList(FixTags.MASKED_FIELD));
    private boolean reframeFirstByte = false;
    private NewsFeed promptNewsFeed;
    private NewsFeed newsFeed;
    private NewsFeed untaggedNewsFeed;
    private QuoteHandler quoteHandler;
    private WatchlistHandler watchlistHandler;
    private List<MessageFilter> filterListeners;
    private RequestSender loginProcessor;
    private PositionHandler portfolioHandler;
    private UPortfolioHandler uPortfolioHandler;
    private MarketDataHandler marketDataHandler;
    private MarketDataHandler scannerDataHandler;
    private OrdersHandler ordersHandler;
    private AlertsHandler alertsHandler;
    private AlertDetailsHandler alertDetailsHandler;
    private OrderMessageListener orderStatusHandler;
    private TradesHandler tradesHandler;
    private BookTraderHandler bookTraderHandler;
    private ReadOnlyAccessHandler readOnlyAccessHandler;
    private NotifyHandler notifyHandler;
    private RolloverProcessor rolloverProcessor;
    private PromptHandler promptHandler;
    private HashMap<String, MessageType> portfolioProcessors = new HashMap();
    private PendingReplies pendingReplies = new PendingReplies();
    private FixDispatcher.TimeoutScheduler timeoutScheduler = new FixDispatcher.TimeoutScheduler();
    private long lastStatTime = System.currentTimeMillis();
    private int maxProcessingTime;
    private boolean firstCompressedMsg = false;
    private final Hashtable<String, Command> commandsById = new Hashtable();
    private final Hashtable<String, String> commandIdAliases = new Hashtable();

    public FixDispatcher(String controllerName, ConnectionOptions buffer, boolean secure) {
        super(controllerName, buffer, secure, controllerName + "secureConnect");
        this.secureHandshake.set(secure);
    }

    public void setLoginProcessor(RequestSender loginProcessor) {
        this.loginProcessor = loginProcessor;
    }

    public void setNotifyHandler(NotifyHandler notifyHandler) {
        this.notifyHandler = notifyHandler;
    }

    public void setRolloverProcessor(RolloverProcessor rolloverProcessor) {
        this.rolloverProcessor = rolloverProcessor;
    }

    public void setReadOnlyAccessHandler(ReadOnlyAccessHandler readOnlyAccessHandler) {
        this.readOnlyAccessHandler = readOnlyAccessHandler;
    }

    public void setScannerDataHandler(MarketDataHandler handler) {
        this.scannerDataHandler = handler;
    }

    public void cancelTimeout() {
        this.timeoutScheduler.cancelTimer();
    }

    @Override
    public void reset() {
        cancelTimeout();
    }

    @Override
    public void run2() {
        Logger.debug("Dispatcher.started");
        int bytesCount = 0;

        dispatchLoop:
        while(this.isAlive() && this.isRunning()) {
            ConnectionOptions buffer = this.buffer();
            dataRead: {
                synchronized(buffer) {
                    do {
                        if (buffer.length() != 0) {
                            bytesCount = buffer.length();
                            if (verbose) {
                                this.logInfo("Dispatcher.got data: " + bytesCount + " bytes");
                            }

                            this.traffic().record(buffer.data(), bytesCount);
                            buffer.clear();
                            break dataRead;
                        }

                        if (Control.isExtendedLogging()) {
                            this.logInfo("Dispatcher: no data - WAITing...");
                        }

                        if (this.shouldFlushAndDie()) {
                            if (Logger.isDebugEnabled()) {
                                this.logDebug("Dispatcher.flushAndDie");
                            }

                            break dispatchLoop;
                        }
                    } while(buffer.waitForData());

                    if (Logger.isDebugEnabled()) {
                        this.logDebug("Dispatcher.interrupted");
                    }

                    break dispatchLoop;
                }
            }

            long startTime = System.currentTimeMillis();
            Control.instance().onDataReceived(startTime);

            try {
                int msgProcessed = this.dispatchMessages();
                if (msgProcessed > 1 && Logger.isInfoEnabled()) {
                    Logger.info("Dispatcher: " + msgProcessed + " messages processed in one chunk");
                }

                long dispatchTime = System.currentTimeMillis() - startTime;
                if (dispatchTime > 1000L) {
                    Logger.warning("Dispatching time: " + dispatchTime + "ms, data size: " + bytesCount + ", msgProcessed: " + msgProcessed);
                }
            } catch (Throwable e) {
                Logger.exception("Exception during dispatching: " + AppContext.describe(e), e);
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug("Dispatcher thread finished");
        }
    }

    @Override
    protected boolean processInbound(ConnectionOptions connBuff) {
        boolean result;
        if (this.secureHandshake.get()) {
            result = this.processSecure(connBuff);
            return result;
        } else {
            byte[] buff = connBuff.data();
            int buffLen = connBuff.length();
            int fixLen = connBuff.headerLength();
            if (fixLen == 0) {
                result = false;
            } else {
                if (this.reframeFirstByte) {
                    buff[0] = 64;
                    this.reframeFirstByte = false;
                }

                String fixHeader = new String(buff, 0, fixLen);
                boolean isAuth = false;
                if (fixHeader.indexOf(secureYesMarker) < 0 && fixHeader.indexOf(secureNoMarker) < 0) {
                    isAuth = false;
                } else {
                    isAuth = true;
                }

                if (isAuth) {
                    fixLen = connBuff.readHeader(3);
                    if (fixLen <= 0) {
                        return false;
                    }

                    fixHeader = new String(buff, 0, fixLen);
                }

                if ((fixHeader.indexOf("8=") == -1 || fixHeader.indexOf("9=") == -1) && !isAuth) {
                    Logger.error(MessageBuilder.concat((Object)"NOT a FIX header: '", (Object)fixHeader, (Object)"' dropping connection"));
                    Control.instance().disconnect("invalid FIX header", true);
                    result = false;
                } else {
                    FieldReader headerReader = new FieldReader(fixHeader, "\u0001");
                    FixField fixTypeField = new FixField(headerReader.next());
                    FixField lenField = new FixField(headerReader.next());
                    if (headerReader.hasNext()) {
                        lenField = new FixField(headerReader.next());
                    }

                    int msgLen = lenField.intValue();
                    if (buffLen < fixLen + msgLen) {
                        result = false;
                    } else {
                        String msgType = Logger.normalize(fixTypeField.value());
                        if ("FIXCOMP".equals(msgType)) {
                            if (!this.processCompressed(buff, fixLen)) {
                                return false;
                            }

                            connBuff.consume(fixLen + msgLen);
                        } else if ("O".equals(msgType)) {
                            try {
                                this.processOutOfBandMsg(buff, fixLen, msgLen);
                            } catch (Exception e) {
                                Logger.exception("Error processing out-of-band msg", e);
                            }

                            connBuff.consume(fixLen + msgLen);
                        } else if ("1".equals(msgType)) {
                            if (buffLen < fixLen + msgLen) {
                                if (Logger.isDebugEnabled()) {
                                    this.logDebug("Need more data for auth msg");
                                }

                                return false;
                            }

                            try {
                                this.processAuthMsg(buff, fixLen, msgLen);
                            } catch (Exception e) {
                                Logger.exception("Error processing auth msg", e);
                            }

                            connBuff.consume(fixLen + msgLen);
                        } else if ("FIX.4.1".equals(msgType)) {
                            int msgEnd = fixLen + msgLen + 7;
                            if (buffLen < msgEnd) {
                                return false;
                            }

                            String protectedFix = null;
                            int lastMsgChar = msgEnd - 1;

                            try {
                                if (buff[lastMsgChar] != 1) {
                                    Logger.error("Error: last character of fix msg must be separator");
                                }

                                protectedFix = new String(buff, fixLen, msgEnd - fixLen - 7);
                                this.processFixString(protectedFix);
                            } catch (Exception e) {
                                Logger.exception("Error processing FIX msg :" + AppContext.describe(e) + " : '" + protectedFix + "'", e);
                            } catch (Throwable e) {
                                Logger.exception("----- Unhandled error during processing FIX msg: " + AppContext.describe(e) + " : '" + protectedFix + "'", e);
                            }

                            connBuff.consume(msgEnd);
                        } else {
                            Logger.error("Error: unknown fix type " + msgType);
                            connBuff.consume(fixHeader.indexOf(1) + 1);
                        }

                        result = true;
                    }
                }
            }

            return result;
        }
    }

    private boolean processCompressed(byte[] data, int offset) {
        try {
            int dataLength = data.length;
            ByteArrayOutputStream uncompressed = new ByteArrayOutputStream(dataLength);
            if (this.firstCompressedMsg) {
                for(int i = 0; i < dataLength; i += 10) {
                    data[i] = -1;
                }

                this.firstCompressedMsg = false;
            }

            Decompressor decompressor = LoginController.decompressor(data);
            decompressor.setOffset(offset);
            int uncompressedSize = decompressor.inflate(uncompressed);
            byte[] uncompressedData = uncompressed.toByteArray();
            ConnectionOptions uncompressedOpts = new ConnectionOptions(uncompressedData, uncompressedSize);
            boolean success = true;

            while(this.isAlive() && this.isRunning() && this.processInbound(uncompressedOpts)) {
                ;
            }

            return success;
        } catch (Exception e) {
            Logger.error("Error processing compressed msg: " + AppContext.describe(e));
            Logger.error("Unable to recover the stream - disconnecting");
            Control.instance().disconnect("decompressing error", true);
            return false;
        }
    }

    private void processOutOfBandMsg(byte[] buffer, int start, int len) {
        Logger.error("---------Dispatcher.processOutOfBandMsg not implemented yet");
    }

    private void processFixString(String fix) {
        FeaturesMessage fixMsg = new FeaturesMessage(fix);
        if (!this.processSecureMsg(fixMsg)) {
            this.processFixMsg(fixMsg);
        }

    }

    private boolean processSecureMsg(FeaturesMessage fixMsg) {
        boolean result = true;
        boolean isSecureMsg = false;
        String encryptedData = fixMsg.get(91);
        String dataCheckLen = fixMsg.get(90);
        if (Logger.isNotEmpty((CharSequence)encryptedData) && Logger.isNotEmpty((CharSequence)dataCheckLen)) {
            String actualDataLen = String.valueOf(encryptedData.length());
            if (Logger.equal(actualDataLen, dataCheckLen)) {
                byte[] encBytes = null;
                ConnectionOptions connOpts = null;

                try {
                    encBytes = this.session().cipher().decrypt(encryptedData);
                    connOpts = new ConnectionOptions(encBytes, encBytes.length);
                } catch (Throwable e) {
                    Logger.exception("Dispatcher.processFixMsg: failed to read encrypted data", e);
                }

                if (connOpts != null) {
                    while(this.isAlive() && this.isRunning() && this.processInbound(connOpts)) {
                        ;
                    }
                } else {
                    result = false;
                }

                isSecureMsg = result;
            } else {
                Logger.error(String.format("Dispatcher.processSecureMsg failed: Data length=\"%s\" doesn't match to check-length=\"%s\"", encryptedData.length(), dataCheckLen));
            }
        }

        return isSecureMsg;
    }

    private void processFixMsg(FeaturesMessage fixMsg) {
        long startTime = System.currentTimeMillis();
        String msgType = fixMsg.get(35);
        if (Logger.isDebugEnabled() && !"i".equals(msgType)) {
            this.logDebug("Received fix msg. MSGTYPE=" + msgType);
        }

        this.routeMessage(msgType, fixMsg);
        long processingTime = System.currentTimeMillis() - startTime;
        if (Control.isExtendedLogging() && processingTime > 100L) {
            this.logInfo("Dispatcher message processed in: " + processingTime + " ms");
        }

        this.recordProcessingTime((int)processingTime);
    }

    private void recordProcessingTime(int processingTime) {
        if (processingTime > this.maxProcessingTime) {
            this.maxProcessingTime = processingTime;
        }

    }

    private void processAuthMsg(byte[] buffer, int start, int len) {
        try {
            byte[] authBytes = new byte[len];
            System.arraycopy(buffer, start, authBytes, 0, len);
            String authStr = new String(authBytes);
            String typeField = null;
            int fldEnd = authStr.indexOf(FixUtils.SOH_CHAR);
            FieldReader fldReader = new FieldReader(authStr.substring(0, fldEnd), "=");
            if (fldReader.hasNext()) {
                fldReader.next();
            }

            if (fldReader.hasNext()) {
                typeField = fldReader.next();
            }

            if (Logger.equal(typeField, "X")) {
                byte[] rawKey = new byte[len - 2 - 2 - 1];
                System.arraycopy(buffer, start + 2 + 2 + 1, rawKey, 0, len - 2 - 2 - 1);
                this.loginProcessor.onAuthKey(rawKey, AuthEncoding.Mode.PLAIN_BYTES);
            } else {
                Logger.error(String.format("Dispatcher.processAuthMsg failed to parse message with type = \"%s\" body:%s", typeField, authStr));
            }
        } catch (Throwable e) {
            Logger.error("Error processing auth msg: " + AppContext.describe(e));
            Control.instance().disconnect("auth error", true);
        }

    }

    private void routeMessage(String msgType, FeaturesMessage fixMsg) {
        boolean isProcessed = true;
        String requestId = fixMsg.get(FixTags.REQUEST_ID.tagId());
        String subType = fixMsg.get(FixTags.SUB_TYPE.tagId());
        boolean isScannerMsg = "i".equals(msgType);
        boolean isBookTrader = "y".equals(msgType);
        boolean isOrderConfirmMsg = ("o".equals(msgType) || "x".equals(msgType)) && requestId == null;
        boolean isPositionsMsg = !Control.isExtendedLogging() && UPortfolioMessages.isUPortfolioType(msgType) && requestId == null && (Logger.equal(subType, "S") || Logger.equal(subType, "P"));
        boolean isForwardLogin = "gR".equals(msgType);
        boolean isResetMsg = !Control.isExtendedLogging() && "u".equals(msgType) && Logger.equal(subType, "O");
        boolean isPortfolioMsg = MessageType.isPortfolioSubType(subType);
        boolean isWatchlist = "w".equals(msgType) && Logger.isEmpty((CharSequence)requestId);
        if ((Control.isExtendedLogging() || !isScannerMsg && !isBookTrader && !isPositionsMsg && !isResetMsg && !isOrderConfirmMsg && !isForwardLogin && !isWatchlist) && !isPortfolioMsg) {
            this.logMessage(fixMsg);
        }

        if (this.filterListeners == null || !this.notifyListeners(msgType, requestId, fixMsg)) {
            if (requestId == null) {
                MarketDataHandler scannerDataHandler = this.scannerDataHandler;
                if (scannerDataHandler != null && isScannerMsg && 'Q' != fixMsg.get(FixTags.SERVER_ID.tagId()).charAt(0)) {
                    if (Logger.isInfoEnabled()) {
                        this.logInfo(" msgType=ScannerMarketDataMessage");
                    }

                    scannerDataHandler.onMessage(fixMsg);
                } else if (this.marketDataHandler != null && isScannerMsg) {
                    if (Control.isExtendedLogging()) {
                        this.logInfo(" msgType=MarketDataMessage");
                    }

                    this.marketDataHandler.onMessage(fixMsg);
                } else if ("o".equals(msgType)) {
                    if (Logger.isInfoEnabled()) {
                        this.logInfo(" msgType=PortfolioMessage");
                    }

                    this.portfolioHandler.onMessage(fixMsg);
                } else if ("x".equals(msgType)) {
                    if (Logger.isInfoEnabled()) {
                        this.logInfo(" msgType=FXPortfolioMessage");
                    }

                    this.portfolioHandler.onMessage(fixMsg);
                } else if (UPortfolioMessages.isUPortfolioType(msgType)) {
                    this.processUPortfolioMessage(fixMsg);
                } else if ("l".equals(msgType)) {
                    this.processOrdersMessage(fixMsg);
                } else if ("j".equals(msgType)) {
                    this.processTradesMessage(fixMsg);
                } else if ("m".equals(msgType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=OrderStatusMessage");
                    }

                    this.orderStatusHandler.onMessage(fixMsg);
                } else if ("A".equals(msgType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=LoginMessage");
                    }

                    this.processLoginMessage(fixMsg);
                } else if ("u".equals(msgType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=NotifyMessage");
                    }

                    this.notifyHandler.handle(fixMsg);
                } else if ("1".equals(msgType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=HeartbeatMessage");
                    }

                    handleHeartbeatRequest((String)null);
                } else if ("t".equals(msgType) && Logger.equal("l", subType)) {
                    this.processAlertsRequest(fixMsg);
                } else if ("t".equals(msgType) && Logger.equal("d", subType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=AlertsMessage; subtype = AlertDetails");
                    }

                    this.alertDetailsHandler.onMessage(fixMsg);
                } else if (isBookTrader) {
                    this.processBookTraderMsg(fixMsg);
                } else if ("E".equals(msgType)) {
                    if (Logger.isInfoEnabled()) {
                        this.logInfo(" msgType=ReadOnlyAccessKeyMessage");
                    }

                    this.readOnlyAccessHandler.process(fixMsg);
                } else if ("F".equals(msgType)) {
                    if (Logger.isDebugEnabled()) {
                        this.logDebug(" msgType=ContractRollReply");
                    }

                    RolloverProcessor rolloverProcessor = this.rolloverProcessor;
                    if (rolloverProcessor != null) {
                        rolloverProcessor.onRollReply(new ContractRollReply(fixMsg));
                    } else {
                        Logger.warning("No rolloverProcessor set to process: " + fixMsg.toLogString());
                    }
                } else if (isZSubtype(msgType, subType)) {
                    this.processNews(fixMsg, subType);
                } else if (QuoteHandler.isQuoteType(msgType)) {
                    this.quoteHandler.onMessage(fixMsg);
                } else if ("w".equals(msgType)) {
                    this.watchlistHandler.onMessage(fixMsg);
                } else if ("NA".equals(msgType)) {
                    NoAccessHandler.handle(fixMsg);
                } else if ("AF".equals(msgType)) {
                    AllowedFeaturesUpdater.applyFeaturesMessage(fixMsg);
                } else if (OnDemandAccount.isOnDemandType(msgType)) {
                    this.loginProcessor.onAccountMessage(new AccountMessage(fixMsg));
                } else {
                    Logger.warning("--------- Message without requestId: " + fixMsg.toLogString());
                }
            } else if (Logger.equal(subType, "H")) {
                handleHeartbeatRequest(requestId);
            } else if (!Logger.equal(subType, "R") && !Logger.equal(subType, "O") && !Logger.equal(subType, "L")) {
                if (isZSubtype(msgType, subType)) {
                    this.processNews(fixMsg, subType);
                } else {
                    this.timeoutScheduler.cancelFor(requestId);
                    if ("R".equals(msgType)) {
                        if (Logger.isInfoEnabled()) {
                            this.logInfo(" msgType=PromptRequest");
                        }

                        if ("C".equals(subType)) {
                            this.promptHandler.onMessage(fixMsg);
                        } else if ("R".equals(subType) || Logger.isEmpty((CharSequence)subType)) {
                            RolloverProcessor rolloverProcessor = this.rolloverProcessor;
                            if (rolloverProcessor != null) {
                                PromptRequest promptRequest = new PromptRequest(fixMsg);
                                Logger.debug("Got PromptMessage: " + promptRequest);
                                PromptRegistry.instance().add(promptRequest);
                                rolloverProcessor.showPrompt();
                            } else {
                                Logger.warning("No rolloverProcessor set to process: " + fixMsg.toLogString());
                            }
                        }
                    } else {
                        Command commandHandler = (Command)this.commandsById.get(requestId);
                        if (commandHandler == null && "JP".equals(msgType)) {
                            String portfolioProcessor = FixTags.SUB_TYPE.value(fixMsg.fields());
                            commandHandler = (Command)this.portfolioProcessors.get(portfolioProcessor);
                        }

                        if (commandHandler == null) {
                            if (this.orderStatusHandler != null && "d".equals(msgType)) {
                                isProcessed = this.orderStatusHandler.handleUpdate(fixMsg);
                            } else if (UPortfolioMessages.isUPortfolioType(msgType)) {
                                Logger.debug("processing portfolio command with unknown request id [" + requestId + "]");
                                this.processUPortfolioMessage(fixMsg);
                            } else {
                                isProcessed = false;
                            }

                            if (!isProcessed) {
                                Logger.warning("can't find processor for request id [" + requestId + "]");
                            }
                        } else {
                            if (!(commandHandler instanceof StreamingCommand)) {
                                this.commandsById.remove(requestId);
                            }

                            commandHandler.onMessage(fixMsg);
                            if (commandHandler instanceof StreamingCommand.Finishable) {
                                StreamingCommand.Finishable pending = (StreamingCommand.Finishable)commandHandler;
                                if (pending.isFinished()) {
                                    this.commandsById.remove(requestId);
                                }
                            }

                            Thread.yield();
                        }
                    }
                }
            } else {
                this.pendingReplies.onReply(fixMsg, subType, requestId);
            }

            long currenTime = System.currentTimeMillis();
            if (currenTime - this.lastStatTime > 300000L) {
                this.logCommandStats(false);
            }
        }

    }

    private void logMessage(FeaturesMessage fixMsg) {
        String msgId = fixMsg.toLogString();
        String msg = fixMsg.raw();
        FixFields fields = fixMsg.fields();
        FixFields fixFields = null;
        Iterator iterator = splitTags.iterator();

        while(iterator.hasNext()) {
            FixTags.FixTagDef splitAttr = (FixTags.FixTagDef)iterator.next();
            int groupTag = splitAttr.tagId();
            if (fields.contains(groupTag)) {
                if (fixFields == null) {
                    fixFields = FixMessageFactory.parseFields(msg);
                }

                FixGroup group = fixFields.group(groupTag);

                for(int i = 0; i < group.size(); ++i) {
                    String value = group.valueAt(i);
                    if (Logger.isNotEmpty((CharSequence)value)) {
                        msgId = MessageBuilder.maskValue(msgId, value);
                        msg = MessageBuilder.maskValue(msg, value);
                    }
                }
            }
        }

        this.logInChunks(msg);
        if (msg.length() != msgId.length()) {
            this.logInChunks(msgId);
        }

    }

    private void logInChunks(String msg) {
        int len = msg.length();

        for(int start = 0; start < len; start += 4000) {
            int end = start + 4000;
            if (end > len) {
                end = len;
            }

            String part = msg.substring(start, end);
            Logger.log(part, true);
        }

    }

    private void processBookTraderMsg(FeaturesMessage fixMsg) {
        if (Logger.isInfoEnabled()) {
            this.logInfo(" msgType=BookTraderMessage;");
        }

        BookTraderHandler bookTraderHandler = this.bookTraderHandler;
        if (bookTraderHandler != null) {
            bookTraderHandler.onMessage(fixMsg);
        } else {
            this.logDebug("BookTraderMessage msg comes while unsubscribed: " + fixMsg);
        }

    }

    private void processAlertsRequest(FeaturesMessage fixMsg) {
        if (Logger.isDebugEnabled()) {
            this.logDebug(" msgType=AlertsMessage; subtype = RequestAlerts");
        }

        AlertsHandler alertsHandler = this.alertsHandler;
        if (alertsHandler != null) {
            alertsHandler.onMessage(fixMsg);
        } else {
            this.logDebug("AlertsMessage msg comes while unsubscribed: " + fixMsg);
        }

    }

    private void processTradesMessage(FeaturesMessage fixMsg) {
        if (Logger.isDebugEnabled()) {
            this.logDebug(" msgType=TradesMessage");
        }

        TradesHandler tradesHandler = this.tradesHandler;
        if (tradesHandler != null) {
            tradesHandler.onMessage(fixMsg);
        } else {
            this.logDebug("TradesMessage msg comes while unsubscribed: " + fixMsg);
        }

    }

    private void processOrdersMessage(FeaturesMessage fixMsg) {
        if (Logger.isDebugEnabled()) {
            this.logDebug(" msgType=OrdersMessage");
        }

        OrdersHandler ordersHandler = this.ordersHandler;
        if (ordersHandler != null) {
            ordersHandler.onMessage(fixMsg);
        } else {
            this.logDebug("OrdersMessage msg comes while unsubscribed: " + fixMsg);
        }

    }

    private void processUPortfolioMessage(FeaturesMessage fixMsg) {
        if (Logger.isInfoEnabled()) {
            this.logInfo(" msgType=UPortfolioMessage");
        }

        UPortfolioHandler uPortfolioHandler = this.uPortfolioHandler;
        if (uPortfolioHandler != null) {
            uPortfolioHandler.onMessage(fixMsg);
        } else {
            this.logDebug("UPortfolio msg comes while unsubscribed - ignored: " + fixMsg);
        }

    }

    public void processNews(FeaturesMessage fixMsg, String subType) {
        String newsServerId = fixMsg.get(FixTags.SERVER_ID.tagId());
        if (Logger.isNotEmpty((CharSequence)newsServerId)) {
            NewsFeed newsHandler = null;
            if (Logger.equal(subType, "R")) {
                newsHandler = this.promptNewsFeed;
            } else {
                newsHandler = this.newsFeed;
            }

            if (newsHandler == null) {
                return;
            }

            if (!Logger.equal(newsServerId, newsHandler.serverId())) {
                Logger.warning("News omitted for serverId:" + newsServerId + " current serverId:" + newsHandler.serverId() + " subType:" + subType);
            } else {
                newsHandler.onMessage(fixMsg);
            }
        } else {
            this.untaggedNewsFeed.onMessage(fixMsg);
        }

    }

    private static boolean isZSubtype(String msgType, String subType) {
        return "Z".equals(msgType) && (Logger.equal("P", subType) || Logger.equal("R", subType) || Logger.equal("C", subType));
    }

    private static void handleHeartbeatRequest(String requestId) {
        if (Logger.isDebugEnabled()) {
            logDebug("Got heartbeat request from server - sending response...");
        }

        FixedColumnAdapter heartbeatMsg = FixedColumnAdapter.heartbeatReply(requestId);
        Control.instance().send(heartbeatMsg, null);
    }

    private void processLoginMessage(FeaturesMessage fixMsg) {
        if (this.loginProcessor != null) {
            this.loginProcessor.onLoginReply();
            FixFields fields = fixMsg.fields();
            Boolean isLoggedIn = FixTags.LOGGED_IN.value(fields);
            if (isLoggedIn != null && isLoggedIn.booleanValue()) {
                String loginToken = FixTags.LOGIN_TOKEN.stringValue(fields);
                this.loginProcessor.onLoggedIn(loginToken);
            } else {
                String ksringBase24 = FixTags.KSRING_BASE24.stringValue(fields);
                String ksring = FixTags.KSRING.stringValue(fields);
                String akamaiChallange = FixTags.AKAMAI_CHALLENGE.value(fields);
                LoginFlags loginFlags = LoginFlags.parse(FixTags.ERROR_CODE.value(fields));
                Map<String, String> controlMap = LoginParams.toMap(FixTags.LOGIN_PARAMS.value(fields));
                String paramValue = FixTags.SUB_TYPE.stringValue(fields);
                if (Logger.equalsIgnoreCase(paramValue, "F")) {
                    this.loginProcessor.onAccountMessage(new AccountMessage(fixMsg));
                } else if (Logger.isNotEmpty((CharSequence)ksringBase24)) {
                    Integer challengeNumber = FixTags.CHALLENGE_NUMBER.value(fields);
                    String msg = FixTags.CHALLENGE_MESSAGE.value(fields);
                    if (Logger.isNotEmpty((CharSequence)akamaiChallange)) {
                        this.loginProcessor.onChallenge(akamaiChallange, controlMap, ksringBase24, challengeNumber);
                    } else if (Logger.isNotEmpty((CharSequence)ksring)) {
                        byte[] keyBytes = HexCodec.decode(ksring);
                        this.loginProcessor.onKeyChallenge(ksringBase24, keyBytes, challengeNumber, msg);
                    }
                } else if (loginFlags != null && loginFlags.has(Defaults.LOGIN_FLAG.intValue())) {
                    this.loginProcessor.onFlaggedLogin();
                } else {
                    String serverKeyStr = FixTags.SERVER_KEY.value(fields);
                    if (Logger.isNotEmpty((CharSequence)serverKeyStr)) {
                        Control.instance().setServerKey(serverKeyStr);
                        this.loginProcessor.setServerKey(serverKeyStr);
                    }

                    String sessionToken = FixTags.SESSION_TOKEN.value(fields);
                    if (Logger.isNotEmpty((CharSequence)sessionToken)) {
                        Control.instance().setSessionToken(sessionToken);
                    }

                    String sessionInfo = FixTags.SESSION_INFO.value(fields);
                    if (Logger.isNotEmpty((CharSequence)sessionInfo)) {
                        Control.instance().setSessionInfo(sessionInfo);
                    }

                    String regionHint = FixTags.REGION_HINT.value(fields);
                    if (Logger.isNotEmpty((CharSequence)regionHint)) {
                        this.loginProcessor.setRegionHint(regionHint);
                    }

                    if (Logger.isNotEmpty((CharSequence)akamaiChallange)) {
                        this.loginProcessor.onChallenge(akamaiChallange, controlMap, (String)null, (Integer)null);
                    } else if (Logger.isNotEmpty((CharSequence)ksring)) {
                        byte[] keyBytes = HexCodec.decode(ksring);
                        this.loginProcessor.onAuthKey(keyBytes, AuthEncoding.Mode.KSMAG_ENCODED);
                    }
                }
            }
        } else {
            Logger.error("no loginProcessor to process LoginMessage");
        }

    }

    public void registerCommand(String requestId, Command commandHandler) {
        String commandAlias = null;
        if (commandHandler instanceof KeyedCommand) {
            KeyedCommand keyedCommand = (KeyedCommand)commandHandler;
            commandAlias = keyedCommand.aliasKey();
            String conflictingRequestId = null;
            if (Logger.isNotEmpty((CharSequence)commandAlias)) {
                conflictingRequestId = (String)this.commandIdAliases.remove(commandAlias);
            }

            if (Logger.isNotEmpty((CharSequence)conflictingRequestId)) {
                this.commandsById.remove(conflictingRequestId);
            }
        }

        if (!(commandHandler instanceof SilentCommand)) {
            this.commandsById.put(requestId, commandHandler);
            if (Logger.isNotEmpty((CharSequence)commandAlias)) {
                this.commandIdAliases.put(commandAlias, requestId);
            }
        }

        this.registerCommandType(commandHandler);
    }

    public void registerCommandType(Command commandHandler) {
        if (commandHandler instanceof PositionHandler) {
            this.portfolioHandler = (PositionHandler)commandHandler;
        } else if (commandHandler instanceof UPortfolioHandler) {
            this.uPortfolioHandler = (UPortfolioHandler)commandHandler;
        } else if (commandHandler instanceof MarketDataHandler) {
            this.marketDataHandler = (MarketDataHandler)commandHandler;
        } else if (commandHandler instanceof OrdersHandler) {
            this.ordersHandler = (OrdersHandler)commandHandler;
        } else if (commandHandler instanceof TradesHandler) {
            this.tradesHandler = (TradesHandler)commandHandler;
        } else if (commandHandler instanceof AlertsHandler) {
            this.alertsHandler = (AlertsHandler)commandHandler;
        } else if (commandHandler instanceof AlertDetailsHandler) {
            this.alertDetailsHandler = (AlertDetailsHandler)commandHandler;
        } else {
            NewsFeed promptNewsHandler;
            OrderMessageListener orderListener;
            if (commandHandler instanceof OrderMessageListener) {
                orderListener = (OrderMessageListener)commandHandler;
                if (!orderListener.isAttachedOrder()) {
                    this.orderStatusHandler = orderListener;
                }
            } else if (commandHandler instanceof BookTraderHandler) {
                this.bookTraderHandler = (BookTraderHandler)commandHandler;
            } else if (commandHandler instanceof MessageType) {
                this.portfolioProcessors.put(((MessageType)commandHandler).key(), (MessageType)commandHandler);
            } else if (commandHandler instanceof NewsFeed) {
                promptNewsHandler = (NewsFeed)commandHandler;
                if (Logger.isNotEmpty((CharSequence)promptNewsHandler.serverId())) {
                    if (promptNewsHandler.isPromptFeed()) {
                        this.promptNewsFeed = promptNewsHandler;
                    } else {
                        this.newsFeed = promptNewsHandler;
                    }
                } else {
                    this.untaggedNewsFeed = promptNewsHandler;
                }
            } else if (commandHandler instanceof QuoteHandler) {
                this.quoteHandler = (QuoteHandler)commandHandler;
            } else if (commandHandler instanceof WatchlistHandler) {
                this.watchlistHandler = (WatchlistHandler)commandHandler;
            } else if (commandHandler instanceof PromptHandler) {
                this.promptHandler = (PromptHandler)commandHandler;
            }
        }

    }

    public void unregisterCommand(String requestId) {
        if (Logger.isNotEmpty((CharSequence)requestId)) {
            this.commandsById.remove(requestId);
        }

    }

    public void unregisterCommandType(Command command) {
        if (command instanceof OrdersHandler) {
            this.ordersHandler = null;
        } else if (command instanceof UPortfolioHandler) {
            this.uPortfolioHandler = null;
        } else if (command instanceof AlertsHandler) {
            this.alertsHandler = null;
        } else if (command instanceof TradesHandler) {
            this.tradesHandler = null;
        } else if (command instanceof BookTraderHandler) {
            this.bookTraderHandler = null;
        }

    }

    public Command findHandler(Class commandClass) {
        Enumeration enumeration = this.commandsById.elements();

        Command commandHandler;
        do {
            if (!enumeration.hasMoreElements()) {
                return null;
            }

            commandHandler = (Command)enumeration.nextElement();
        } while(!commandClass.isInstance(commandHandler));

        return commandHandler;
    }

    @Override
    public void takeOver(ReceiverThread receiverThread) {
        FixDispatcher oldDispatcher = (FixDispatcher)receiverThread;
        FixDispatcher.TimeoutScheduler oldTimeoutScheduler = oldDispatcher.timeoutScheduler;
        FixDispatcher.FixMessageTimeout oldTimeout = oldTimeoutScheduler != null ? oldTimeoutScheduler.timer : null;
        if (oldTimeout != null && oldTimeout.isAlive()) {
            String requestId = oldTimeout.getRequestId();
            if (Logger.isNotEmpty((CharSequence)requestId)) {
                Logger.log(String.format("Dispatcher 'Transfer Commands' finishing command with ID=%s by time-out", requestId), true);
                oldTimeoutScheduler.timeoutCommand(requestId);
            }
        }

        Hashtable oldCommands = oldDispatcher.commandsById;
        Enumeration oldCommandsKeys = oldCommands.keys();

        while(oldCommandsKeys.hasMoreElements()) {
            String key = (String)oldCommandsKeys.nextElement();
            Command value = (Command)oldCommands.get(key);
            this.commandsById.put(key, value);
        }

        oldCommands.clear();
        Hashtable oldCommandAliases = oldDispatcher.commandIdAliases;
        Enumeration oldCommandAliasKeys = oldCommandAliases.keys();

        while(oldCommandAliasKeys.hasMoreElements()) {
            String key = (String)oldCommandAliasKeys.nextElement();
            String value = (String)oldCommandAliases.get(key);
            this.commandIdAliases.put(key, value);
        }

        oldCommandAliases.clear();
        this.loginProcessor = oldDispatcher.loginProcessor;
        this.promptHandler = oldDispatcher.promptHandler;
        this.portfolioHandler = oldDispatcher.portfolioHandler;
        this.uPortfolioHandler = oldDispatcher.uPortfolioHandler;
        this.marketDataHandler = oldDispatcher.marketDataHandler;
        this.scannerDataHandler = oldDispatcher.scannerDataHandler;
        this.ordersHandler = oldDispatcher.ordersHandler;
        this.tradesHandler = oldDispatcher.tradesHandler;
        this.orderStatusHandler = oldDispatcher.orderStatusHandler;
        this.notifyHandler = oldDispatcher.notifyHandler;
        this.rolloverProcessor = oldDispatcher.rolloverProcessor;
        this.alertsHandler = oldDispatcher.alertsHandler;
        this.alertDetailsHandler = oldDispatcher.alertDetailsHandler;
        this.bookTraderHandler = oldDispatcher.bookTraderHandler;
        this.pendingReplies = oldDispatcher.pendingReplies;
        this.readOnlyAccessHandler = oldDispatcher.readOnlyAccessHandler;
        this.untaggedNewsFeed = oldDispatcher.untaggedNewsFeed;
        this.newsFeed = oldDispatcher.newsFeed;
        this.promptNewsFeed = oldDispatcher.promptNewsFeed;
        this.quoteHandler = oldDispatcher.quoteHandler;
        this.watchlistHandler = oldDispatcher.watchlistHandler;
        this.portfolioProcessors = oldDispatcher.portfolioProcessors;
        this.logCommandStats(true);
    }

    private static void logDebug(String msg) {
        Logger.debug(msg);
    }

    private static void logInfo(String msg) {
        Logger.info(msg);
    }

    @Override
    public void onConnectionFailure(ConnectionFailure failure) {
        this.loginProcessor.onFailure(failure);
    }

    public void scheduleTimeout(String requestId, long millis) {
        this.timeoutScheduler.startTimer(requestId, millis);
    }

    public void logCommandStats(boolean logInfo) {
        Hashtable typesMap = new Hashtable();
        Enumeration idsEnum = this.commandsById.keys();

        while(idsEnum.hasMoreElements()) {
            String requestId = (String)idsEnum.nextElement();
            Class commandClass = this.commandsById.get(requestId).getClass();
            Vector ids = (Vector)typesMap.get(commandClass);
            if (ids == null) {
                ids = new Vector();
                typesMap.put(commandClass, ids);
            }

            ids.addElement(requestId);
        }

        StringBuilder sb = new StringBuilder("Dispatcher.CommandsMap Stat: ");
        Enumeration typesEnum = typesMap.keys();

        while(typesEnum.hasMoreElements()) {
            Class commandClass = (Class)typesEnum.nextElement();
            Vector ids = (Vector)typesMap.get(commandClass);
            sb.append(commandClass.getName());
            sb.append(":");
            sb.append(ids.size());
            sb.append(" ");
            sb.append(ids);
            sb.append("; ");
        }

        Logger.log(sb.toString(), logInfo);
        this.lastStatTime = System.currentTimeMillis();
    }

    public void addListener(MessageFilter messageFilter) {
        if (this.filterListeners == null) {
            this.filterListeners = new ArrayList();
        }

        this.filterListeners.add(messageFilter);
    }

    public void removeListener(MessageFilter messageFilter) {
        if (this.filterListeners != null) {
            this.filterListeners.remove(messageFilter);
            if (this.filterListeners.isEmpty()) {
                this.filterListeners = null;
            }
        }

    }

    public boolean hasListener(MessageFilter messageFilter) {
        return this.filterListeners != null && this.filterListeners.contains(messageFilter);
    }

    private boolean notifyListeners(String msgType, String requestId, FeaturesMessage fixMsg) {
        ArrayList listeners = new ArrayList(this.filterListeners);
        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            MessageFilter listener = (MessageFilter)iterator.next();
            Boolean res = listener.filter(msgType, requestId, fixMsg);
            if (res != null) {
                return res.booleanValue();
            }
        }

        return false;
    }

    public void processFix(String msg) {
        this.processFixString(msg);
    }

    public void processFixMessage(FeaturesMessage fixMsg) {
        this.processFixMsg(fixMsg);
    }

    @Override
    public void onSecureConnect() {
        this.secureHandshake.set(false);
        ConnectionListener listener = this.listener();
        if (listener != null) {
            listener.onSecureConnect();
        } else {
            Logger.error("Dispatcher.onSecureConnect failed - no listener found.");
        }

    }

    @Override
    public void onRedirect(String redirectHostName) {
        Logger.log(String.format("Dispatcher.onRedirect to \"%s\"", redirectHostName), true);
        ConnectionListener listener = this.listener();
        if (listener != null) {
            listener.onRedirect(redirectHostName);
        } else {
            Logger.error(String.format("Dispatcher.onRedirect to \"%s\" failed - no listener found", redirectHostName));
        }

    }

    @Override
    public void onSecureConnectError() {
        Logger.error("Dispatcher.onSecureConnectError");
        ConnectionListener listener = this.listener();
        if (listener != null) {
            listener.onError(ErrorReason.SECURE_CONNECT_FAILED);
        }

    }

    @Override
    public void onCertificateStatus(CertificateStatus status) {
        Logger.error("Dispatcher.onSecureConnectError:" + status);
        ConnectionListener listener = this.listener();
        if (listener != null) {
            listener.onError(status == CertificateStatus.NOT_YET_VALID ? ErrorReason.CERT_NOT_YET_VALID : (status == CertificateStatus.EXPIRED ? ErrorReason.CERT_EXPIRED : ErrorReason.SECURE_CONNECT_FAILED));
        }

    }

    public interface MessageFilter {
        Boolean filter(String msgType, String requestId, FeaturesMessage fixMsg);
    }

    private class FixMessageTimeout extends CountdownTimer {
        private String requestId;

        String getRequestId() {
            return this.requestId;
        }

        private FixMessageTimeout(String requestId, long timeout, Runnable action) {
            super("FixMessage timeout[id=" + requestId + "]", timeout, 0L, action);
            this.requestId = requestId;
        }
    }

    private class TimeoutScheduler {
        private FixDispatcher.FixMessageTimeout timer;

        synchronized void cancelFor(String requestId) {
            if (this.timer != null && Logger.equal(requestId, this.timer.getRequestId())) {
                this.timer.cancel();
                this.timer = null;
            }

        }

        public void timeoutCommand(String requestId) {
            Object command = FixDispatcher.this.commandsById.get(requestId);
            if (command instanceof TimeoutCommand) {
                Logger.log("Timeout on command - requestId=" + requestId + "; " + command.getClass().getName(), true);
                FixDispatcher.this.commandsById.remove(requestId);
                ((TimeoutCommand)command).onTimeout();
            }

        }

        synchronized void startTimer(final String requestId, long timeout) {
            if (this.timer != null) {
                Logger.error("FixMessage timeout timer exists");
                this.timer.cancel();
            }

            this.timer = FixDispatcher.this.new FixMessageTimeout(requestId, timeout, new Runnable() {
                @Override
                public void run() {
                    synchronized(TimeoutScheduler.this) {
                        if (TimeoutScheduler.this.timer != null && Logger.equal(requestId, TimeoutScheduler.this.timer.getRequestId())) {
                            TimeoutScheduler.this.timer = null;
                        }
                    }
                    TimeoutScheduler.this.timeoutCommand(requestId);
                }
            });
            this.timer.start();
            if (Logger.isDebugEnabled()) {
                Logger.debug("FixMessage timer started: " + requestId);
            }

        }

        synchronized void cancelTimer() {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

        }
    }
}
