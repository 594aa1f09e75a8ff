package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in trading server (stub.server.TradingServer): the state it keeps. The
 * instruments of the instrument table, whose prices take a small random step at each tick while a
 * session watches them; the orders of the accounts, which fill when the price reaches them (a
 * market order at the next tick); and the trades and positions that fills make.
 */
public final class Market {

    static final long TICK_MS = 250;

    /**
     * What a session hears of the market.
     */
    interface Listener {
        void onQuote(Instrument instrument);

        void onOrder(Order order);

        void onFill(Order order, Trade trade, Position position);
    }

    static final class Instrument {
        final int conid;
        final String symbol;
        final String secType;
        final String exchange;
        final String currency;
        final String description;
        final double tick;
        final double multiplier;
        final double close;
        /** A stock's share count (its market cap at the last price), else 0. */
        final double shares;
        /** A future's or an option's month (yyyyMM), else null. */
        final String expiry;
        /** An option's right (C or P) and strike, else null. */
        String right;
        String strike;
        /** The exchanges an option is listed on (its own first). */
        List<String> exchanges;
        double last;
        double bid;
        double ask;
        double high;
        double low;
        long volume;
        /** The sizes (lots) bid and offered at the bid and the ask. */
        long bidSize = 1;
        long askSize = 1;

        Instrument(String[] line) {
            conid = Integer.parseInt(line[0]);
            symbol = line[1];
            secType = line[2];
            exchange = line[3];
            currency = line[4];
            description = line[5];
            tick = Double.parseDouble(line[7]);
            multiplier = Double.parseDouble(line[8]);
            close = Double.parseDouble(line[6]);
            expiry = line.length > 9 && !line[9].isEmpty() ? line[9] : null;
            shares = line.length > 10 ? Double.parseDouble(line[10]) : 0;
            high = close;
            low = close;
            setLast(close);
        }

        String conidEx() {
            return conid + "@" + exchange;
        }

        /** The symbol that tells it from the symbol's other contracts: a future's with its month, an option's with its right and strike too. */
        String localSymbol() {
            return expiry == null ? symbol : right == null ? symbol + " " + expiry : symbol + " " + expiry + right + strike;
        }

        void setLast(double price) {
            last = round(price);
            bid = round(last - tick);
            ask = round(last + tick);
            high = Math.max(high, last);
            low = Math.min(low, last);
        }

        double round(double price) {
            return BigDecimal.valueOf(Math.max(1, Math.round(price / tick))).multiply(BigDecimal.valueOf(tick)).doubleValue();
        }

        String format(double price) {
            return String.format(Locale.US, "%." + Math.max(0, BigDecimal.valueOf(tick).stripTrailingZeros().scale()) + "f", price);
        }
    }

    static final class Order {
        final long id;
        final String account;
        final Instrument instrument;
        final String side;
        final String tif;
        double quantity;
        String type;
        Double limit;
        double filled;
        double avgPrice;
        String status = "Submitted";

        Order(long id, String account, Instrument instrument, String side, double quantity, String type, Double limit, String tif) {
            this.id = id;
            this.account = account;
            this.instrument = instrument;
            this.side = side;
            this.quantity = quantity;
            this.type = type;
            this.limit = limit;
            this.tif = tif;
        }

        boolean isBuy() {
            return "BUY".equals(side);
        }

        boolean isWorking() {
            return "Submitted".equals(status);
        }

        /**
         * The price the order fills at now, or null while the market does not reach it.
         */
        Double fillPrice() {
            double price = isBuy() ? instrument.ask : instrument.bid;
            if ("LMT".equals(type)) {
                return isBuy() ? (price <= limit ? price : null) : (price >= limit ? price : null);
            }
            if ("STP".equals(type)) {
                return isBuy() ? (price >= limit ? price : null) : (price <= limit ? price : null);
            }
            return price;
        }
    }

    static final class Trade {
        final String execId;
        final Order order;
        final double quantity;
        final double price;
        final long time;

        Trade(String execId, Order order, double quantity, double price) {
            this.execId = execId;
            this.order = order;
            this.quantity = quantity;
            this.price = price;
            this.time = System.currentTimeMillis();
        }
    }

    static final class Position {
        final String account;
        final Instrument instrument;
        double quantity;
        double avgCost;
        /** The P&L of the fills that reduced the position. */
        double realizedPnl;

        Position(String account, Instrument instrument) {
            this.account = account;
            this.instrument = instrument;
        }

        double marketValue() {
            return quantity * instrument.last * instrument.multiplier;
        }

        double unrealizedPnl() {
            return quantity * (instrument.last - avgCost) * instrument.multiplier;
        }

        double dailyPnl() {
            return quantity * (instrument.last - instrument.close) * instrument.multiplier;
        }
    }

    private final Map<Integer, Instrument> m_instruments = new LinkedHashMap<>();
    /** The options of the option chain (options.csv), apart from the instrument table. */
    private final Map<Integer, Instrument> m_options = new LinkedHashMap<>();
    private final Map<String, Double> m_cash;
    private final Map<Long, Order> m_orders = new LinkedHashMap<>();
    private final List<Trade> m_trades = new ArrayList<>();
    private final Map<String, Position> m_positions = new LinkedHashMap<>();
    private final Map<Integer, Integer> m_watchers = new LinkedHashMap<>();
    /** The accounts' default order sizes (the order presets their trading settings set). */
    private final Map<String, Integer> m_orderSizes = new LinkedHashMap<>();
    private final List<Listener> m_listeners = new CopyOnWriteArrayList<>();
    private final Random m_random = new Random();
    private final ScheduledExecutorService m_ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "market ticker");
        thread.setDaemon(true);
        return thread;
    });
    private long m_nextOrderId = 1001;
    private int m_nextExecId = 1;

    Market(List<String[]> instruments, List<String[]> options, Map<String, Double> cash) {
        for (String[] line : instruments) {
            Instrument instrument = new Instrument(line);
            m_instruments.put(instrument.conid, instrument);
        }
        for (String[] line : options) {
            Instrument underlying = find(line[1]);
            List<String> exchanges = java.util.Arrays.asList(line[5].split(","));
            Instrument option = new Instrument(new String[] {line[0], line[1], "OPT", exchanges.get(0), underlying.currency,
                line[1] + " " + line[2] + " " + line[4] + " " + ("C".equals(line[3]) ? "CALL" : "PUT"), line[6], "0.01", "100", line[2]});
            option.right = line[3];
            option.strike = line[4];
            option.exchanges = exchanges;
            m_options.put(option.conid, option);
        }
        m_cash = cash;
        m_ticker.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    void close() {
        m_ticker.shutdownNow();
    }

    void addListener(Listener listener) {
        m_listeners.add(listener);
    }

    void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    synchronized Instrument instrument(int conid) {
        return m_instruments.containsKey(conid) ? m_instruments.get(conid) : m_options.get(conid);
    }

    /**
     * The options of an underlying symbol, in the chain's order.
     */
    synchronized List<Instrument> options(String symbol) {
        List<Instrument> options = new ArrayList<>();
        for (Instrument option : m_options.values()) {
            if (option.symbol.equals(symbol)) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * The exchanges of each sec type of the instrument table, in the table's order.
     */
    synchronized Map<String, Set<String>> exchanges() {
        Map<String, Set<String>> exchanges = new LinkedHashMap<>();
        for (Instrument instrument : m_instruments.values()) {
            exchanges.computeIfAbsent(instrument.secType, secType -> new LinkedHashSet<>()).add(instrument.exchange);
        }
        return exchanges;
    }

    /**
     * The instruments whose symbol starts with the text, or whose description holds it.
     */
    synchronized List<Instrument> instruments() {
        return new ArrayList<>(m_instruments.values());
    }

    synchronized List<Instrument> search(String text) {
        String key = text == null ? "" : text.trim().toUpperCase(Locale.US);
        List<Instrument> found = new ArrayList<>();
        for (Instrument instrument : m_instruments.values()) {
            if (!key.isEmpty() && instrument.symbol.startsWith(key)) {
                found.add(instrument);
            }
        }
        for (Instrument instrument : m_instruments.values()) {
            if (key.length() > 1 && !found.contains(instrument) && instrument.description.contains(key)) {
                found.add(instrument);
            }
        }
        return found;
    }

    /**
     * The instrument of a ConidEx ("conid@exchange"), of a symbol, or of a contract picked among a symbol's
     * ("ref:CF:local symbol@exchange"), or null.
     */
    synchronized Instrument find(String contract) {
        if (contract == null) {
            return null;
        }
        if (contract.contains(":CF:")) {
            String local = contract.substring(contract.indexOf(":CF:") + 4).split("@")[0];
            for (Instrument instrument : m_instruments.values()) {
                if (instrument.localSymbol().equals(local)) {
                    return instrument;
                }
            }
            for (Instrument option : m_options.values()) {
                if (option.localSymbol().equals(local)) {
                    return option;
                }
            }
            return null;
        }
        try {
            return instrument(Integer.parseInt(contract.split("[@;]")[0]));
        } catch (NumberFormatException e) {
            for (Instrument instrument : m_instruments.values()) {
                if (instrument.symbol.equalsIgnoreCase(contract)) {
                    return instrument;
                }
            }
            return null;
        }
    }

    /**
     * Starts or stops moving the instrument's price for one more or one fewer watcher.
     */
    synchronized void watch(int conid, boolean on) {
        int count = m_watchers.getOrDefault(conid, 0) + (on ? 1 : -1);
        if (count > 0) {
            m_watchers.put(conid, count);
        } else {
            m_watchers.remove(conid);
        }
    }

    /** The account's default order size: its trading settings' preset, else 100. */
    synchronized int orderSize(String account) {
        return m_orderSizes.getOrDefault(account, 100);
    }

    synchronized void setOrderSize(String account, int size) {
        m_orderSizes.put(account, size);
    }

    synchronized double cash(String account) {
        return m_cash.getOrDefault(account, 0.0);
    }

    /**
     * The account's cash and the market value of its positions.
     */
    synchronized double equity(String account) {
        double equity = cash(account);
        for (Position position : positions(account)) {
            equity += position.marketValue();
        }
        return equity;
    }

    synchronized Position position(String account, int conid) {
        return m_positions.get(account + "/" + conid);
    }

    synchronized Order place(String account, Instrument instrument, String side, double quantity, String type, Double limit, String tif) {
        Order order = new Order(m_nextOrderId++, account, instrument, side, quantity, type, limit, tif);
        m_orders.put(order.id, order);
        notifyOrder(order);
        return order;
    }

    /**
     * Changes what is given (not null) of the order.
     *
     * @return the order, or null when the account has no working order of that id
     */
    synchronized Order modify(String account, long id, Double quantity, String type, Double limit) {
        Order order = workingOrder(account, id);
        if (order != null) {
            order.quantity = quantity != null ? quantity : order.quantity;
            order.type = type != null ? type : order.type;
            order.limit = limit != null ? limit : order.limit;
            notifyOrder(order);
        }
        return order;
    }

    synchronized Order cancel(String account, long id) {
        Order order = workingOrder(account, id);
        if (order != null) {
            order.status = "Cancelled";
            notifyOrder(order);
        }
        return order;
    }

    /** Cancels every working order of the account; how many there were. */
    synchronized int cancelAll(String account) {
        int count = 0;
        for (Order order : new ArrayList<>(m_orders.values())) {
            if (order.account.equals(account) && order.isWorking()) {
                order.status = "Cancelled";
                notifyOrder(order);
                count++;
            }
        }
        return count;
    }

    /**
     * Exercises (or lets lapse) up to the held quantity of the account's long option position: the option goes as a
     * fill at 0, an exercised call buys (a put sells) the multiplier's shares of the underlying at the strike.
     *
     * @return the quantity exercised or lapsed
     */
    synchronized double exercise(String account, Instrument option, double quantity, boolean lapse) {
        Position position = position(account, option.conid);
        double done = Math.min(quantity, position == null ? 0 : position.quantity);
        if (done <= 0 || option.right == null) {
            return 0;
        }
        fill(place(account, option, "SELL", done, "MKT", null, "DAY"), 0);
        if (!lapse) {
            Order order = place(account, find(option.symbol), "C".equals(option.right) ? "BUY" : "SELL", done * option.multiplier, "MKT", null, "DAY");
            fill(order, Double.parseDouble(option.strike));
        }
        return done;
    }

    private Order workingOrder(String account, long id) {
        Order order = m_orders.get(id);
        return order != null && order.account.equals(account) && order.isWorking() ? order : null;
    }

    synchronized List<Order> orders(List<String> accounts) {
        List<Order> list = new ArrayList<>();
        for (Order order : m_orders.values()) {
            if (accounts.contains(order.account)) {
                list.add(order);
            }
        }
        return list;
    }

    synchronized List<Trade> trades(List<String> accounts) {
        List<Trade> list = new ArrayList<>();
        for (Trade trade : m_trades) {
            if (accounts.contains(trade.order.account)) {
                list.add(trade);
            }
        }
        return list;
    }

    synchronized List<Position> positions(String account) {
        List<Position> list = new ArrayList<>();
        for (Position position : m_positions.values()) {
            if (position.account.equals(account) && position.quantity != 0) {
                list.add(position);
            }
        }
        return list;
    }

    private void notifyOrder(Order order) {
        for (Listener listener : m_listeners) {
            listener.onOrder(order);
        }
    }

    /**
     * One step of the market: the watched prices move, then working orders that the market
     * reaches fill.
     */
    synchronized void tick() {
        for (Integer conid : new ArrayList<>(m_watchers.keySet())) {
            Instrument instrument = instrument(conid);
            instrument.setLast(instrument.last + (m_random.nextInt(5) - 2) * instrument.tick);
            instrument.volume += 100 * (1 + m_random.nextInt(10));
            instrument.bidSize = 1 + m_random.nextInt(20);
            instrument.askSize = 1 + m_random.nextInt(20);
            for (Listener listener : m_listeners) {
                listener.onQuote(instrument);
            }
        }
        for (Order order : new ArrayList<>(m_orders.values())) {
            Double price = order.isWorking() ? order.fillPrice() : null;
            if (price != null) {
                fill(order, price);
            }
        }
    }

    private void fill(Order order, double price) {
        double quantity = order.quantity - order.filled;
        order.avgPrice = (order.avgPrice * order.filled + price * quantity) / order.quantity;
        order.filled = order.quantity;
        order.status = "Filled";
        Trade trade = new Trade(String.format(Locale.US, "0000e%04d.%d", m_nextExecId++, order.id), order, quantity, price);
        m_trades.add(trade);
        String key = order.account + "/" + order.instrument.conid;
        Position position = m_positions.computeIfAbsent(key, k -> new Position(order.account, order.instrument));
        double signed = order.isBuy() ? quantity : -quantity;
        double held = position.quantity + signed;
        if (signed * position.quantity < 0) {
            // a fill against the position realizes the P&L of the part it closes
            position.realizedPnl += Math.min(quantity, Math.abs(position.quantity)) * Math.signum(position.quantity) * (price - position.avgCost) * order.instrument.multiplier;
        }
        if (held == 0) {
            position.avgCost = 0;
        } else if (Math.signum(held) != Math.signum(position.quantity)) {
            position.avgCost = price;
        } else if (Math.abs(held) > Math.abs(position.quantity)) {
            position.avgCost = (position.avgCost * position.quantity + price * signed) / held;
        }
        position.quantity = held;
        m_cash.put(order.account, cash(order.account) - signed * price * order.instrument.multiplier);
        for (Listener listener : m_listeners) {
            listener.onFill(order, trade, position);
        }
    }
}
