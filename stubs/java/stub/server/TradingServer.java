package stub.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * Stand-in for the trading server, which cannot be had here: a small TCP server on localhost that
 * speaks what the app's connection layer speaks (the secure channel, FIX 4.1 text, the login and
 * its password challenge, heartbeats) and answers the app's requests from state it keeps: the
 * instruments of stubs/data/instruments.csv (and the option chain of options.csv) with prices that move while someone watches them, the
 * users and their accounts of stubs/data/users.csv (a paper login's are their paper accounts), the links of each kind of links.csv (named in the login reply),
 * and the orders, trades and positions that the users' orders make.
 * Start: java -cp target/classes:ANDROID_ALL_JAR stub.server.TradingServer [port] [data folder]
 * (port 4001 and stubs/data by default); the app reaches it through the setting trader.server.
 */
public final class TradingServer {

    private final ServerSocket m_listener;
    private final File m_dataDir;
    private final Market m_market;
    private final Map<String, String[]> m_users = new LinkedHashMap<>();
    private volatile String m_upgrade = "";
    private volatile CloudStore m_cloud;
    private final Map<String, String> m_outbox = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<ClientSession> m_sessions = new CopyOnWriteArrayList<>();
    /** exchanges.csv: the full name of each exchange by its short name */
    private final Map<String, String> m_exchangeNames = new LinkedHashMap<>();
    /** research.csv: the research text of each instrument that has research, by its symbol */
    private final Map<String, String> m_research = new LinkedHashMap<>();
    /** links.csv: the links the server gives by kind, as kind=title=url triples separated by commas */
    private final String m_links;
    /** partitions.csv: the accounts' partitions (account, id, name, colour, the shares of the symbols it holds) */
    private final List<String[]> m_partitions;

    /**
     * The paper account of a user's account (a paper login's): its own code, "D" before the account's.
     */
    static String paperAccount(String account) {
        return "D" + account;
    }

    /**
     * @param port the port on localhost, 0 for a free one
     */
    public TradingServer(File dataDir, int port) throws IOException {
        m_dataDir = dataDir;
        Map<String, Double> cash = new LinkedHashMap<>();
        for (String[] user : read("users.csv")) {
            m_users.put(user[0], user);
            for (String account : user[3].split(",")) {
                cash.put(account, Double.parseDouble(user[5]));
                cash.put(paperAccount(account), Double.parseDouble(user[5]));
            }
        }
        m_market = new Market(read("instruments.csv"), read("options.csv"), cash);
        for (String[] exchange : read("exchanges.csv")) {
            m_exchangeNames.put(exchange[0], exchange[1]);
        }
        for (String[] research : read("research.csv")) {
            m_research.put(research[0], research[1]);
        }
        m_partitions = read("partitions.csv");
        List<String> links = new ArrayList<>();
        for (String[] link : read("links.csv")) {
            links.add(link[0] + "=" + link[1] + "=" + link[2]);
        }
        m_links = String.join(",", links);
        m_listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4001;
        TradingServer server = new TradingServer(new File(args.length > 1 ? args[1] : "stubs/data"), port);
        server.start();
        System.out.println("Trading server stand-in on localhost:" + server.getPort() + " (-Dtrader.server=localhost:" + server.getPort() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return m_listener.getLocalPort();
    }

    public Market getMarket() {
        return m_market;
    }

    /**
     * Accepts connections on a thread of its own, each served by a ClientSession.
     */
    public void start() {
        Thread acceptor = new Thread("trading server " + getPort()) {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = m_listener.accept();
                        ClientSession session = new ClientSession(TradingServer.this, socket);
                        m_sessions.add(session);
                        session.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void close() throws IOException {
        m_listener.close();
        for (ClientSession session : m_sessions) {
            session.close();
        }
        m_market.close();
        if (m_cloud != null) {
            m_cloud.close();
        }
    }

    void onClosed(ClientSession session) {
        m_sessions.remove(session);
    }

    File dataDir() {
        return m_dataDir;
    }

    File keyDir() {
        return new File(m_dataDir, "gateway");
    }

    /**
     * @return the user's line of the users file (user, password, login, accounts, base currency,
     *     cash), or null when the file does not hold the user
     */
    String[] user(String user) {
        return user == null ? null : m_users.get(user.toLowerCase());
    }

    /**
     * Offers the app an upgrade at each login from now on (the login parameters upgradeType, upgradeMessage,
     * upgradeUrl): type "n" offered, "f" forced.
     */
    public void offerUpgrade(String type, String message, String url) {
        m_upgrade = ";upgradeType=" + type + ";upgradeMessage=" + message + ";upgradeUrl=" + url;
    }

    /**
     * Gives each login from now on a cloud storage for its settings (its credentials in the login parameters):
     * the store this starts.
     */
    public CloudStore serveCloud() throws IOException {
        m_cloud = new CloudStore();
        return m_cloud;
    }

    /** The links of each kind (links.csv) as the login reply names them. */
    String links() {
        return m_links;
    }

    String cloud() {
        return m_cloud != null ? m_cloud.loginParams() : "";
    }

    /** Sends each session a notification ("u") of that id, title and text, as the app shows in its message popup. */
    public void sendNotice(String id, String title, String text) {
        FixMessageBuffer notice = new FixMessageBuffer("u");
        notice.add(FixTags.MESSAGE_ID.create(id));
        notice.add(FixTags.TITLE.create(title));
        notice.add(FixTags.TEXT.create(text));
        for (ClientSession session : m_sessions) {
            session.send(notice);
        }
    }

    String upgrade() {
        return m_upgrade;
    }

    /**
     * The allowed features a login of the user gets: those of the users file. A read-only user's (READ_ONLY_ACCESS,
     * 2) login gets that bit only when it asks for read-only access (the login's readOnlyMode or the second factor's
     * read-only choice) and until its second factor passes; else full access.
     */
    String features(String features, boolean readOnly) {
        return readOnly ? features : Long.toString(Long.parseLong(features) & ~2);
    }

    /** The full name of an exchange (exchanges.csv); its short name when the file has none. */
    String exchangeName(String exchange) {
        return m_exchangeNames.getOrDefault(exchange, exchange);
    }

    /** The research text of an instrument's symbol (research.csv), or null when it has none. */
    String research(String symbol) {
        return m_research.get(symbol);
    }

    /**
     * The account's partitions that hold a share of its position in the symbol (partitions.csv): id, name, colour and
     * share (in %) each.
     */
    List<String[]> partitions(String account, String symbol) {
        List<String[]> held = new ArrayList<>();
        for (String[] partition : m_partitions) {
            for (String share : partition[4].split(",")) {
                String[] pair = share.split("=");
                if (partition[0].equals(account) && pair[0].trim().equals(symbol)) {
                    held.add(new String[] {partition[1], partition[2], partition[3], pair[1].trim()});
                }
            }
        }
        return held;
    }

    /** The security code last sent to the user for a login's second factor (as by text message), or null. */
    public String sentCode(String user) {
        return m_outbox.get(user);
    }

    /** Sends the code to the user's phone: printed here, as the text message that it stands for. */
    void sendCode(String user, String code) {
        m_outbox.put(user, code);
        System.out.println("(text message to " + user + ": security code " + code + ")");
    }

    private List<String[]> read(String name) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(m_dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(Arrays.stream(line.split(";", -1)).map(String::trim).toArray(String[]::new));
            }
        }
        return lines;
    }
}
