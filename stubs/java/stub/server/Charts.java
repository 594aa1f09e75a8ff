package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (part of the trading server stub): the chart message of a session ("CH": the contract in CONIDEX, the
 * request as JSON in JSON_DATA: period, barSize, mode). It answers from the daily bars of stubs/data/bars.csv: a period
 * takes the last trading days it spans (daily bars; 2 hours, 1 day and 2 days take bars of 1, 5 and 15 minutes of the
 * days' sessions, 9:30 to 16:00 New York, 2 hours the session's last two, each session's price going in straight
 * lines from the day's open to its low and high, the high first on a falling day, and to its close, rounded to the
 * tick, with the day's volume spread evenly), a bar size of a day, a week or a month makes each bar of the days it
 * covers (all the days held); a smaller bar size, or a contract without bars, is refused. A pan back (pan, end) takes
 * the period's days before the day of the chart's oldest bar. The reply's JSON_DATA is the chart as the app reads it
 * (id, type: a period's line unless the mode is bars, else candles; barSize, period, barSizes, more: older days are
 * held, pan, bars t/o/h/l/c/v). A contract's quotes take its average daily volume and historical volatility from the
 * same bars.
 */
final class Charts {

    private static final String[] BAR_SIZES = {"1d", "1w", "1m"};
    /** The short periods' bars (in minutes, as common.PeriodTranslator pairs them) and the session's minutes. */
    private static final Map<String, Integer> MINUTES_OF_BAR = new HashMap<>(Map.of("2h", 1, "1d", 5, "2d", 15));
    private static final int SESSION = 390;
    private static final Map<String, Integer> DAYS_OF_PERIOD = new LinkedHashMap<>();

    static {
        String[] periods = {"2h", "1d", "2d", "1w", "1m", "3m", "6m", "1y", "2y", "5y"};
        int[] days = {1, 1, 2, 5, 21, 63, 126, 252, 504, 1260};
        for (int i = 0; i < periods.length; i++) {
            DAYS_OF_PERIOD.put(periods[i], days[i]);
        }
    }

    private final File m_file;
    private final Market m_market;
    private final ClientSession m_session;
    private final Map<Integer, String[]> m_dailyStats = new HashMap<>();

    Charts(File dataDir, Market market, ClientSession session) {
        m_file = new File(dataDir, "bars.csv");
        m_market = market;
        m_session = session;
    }

    void onMessage(FixFields fields, FixMessageBuffer reply) throws IOException, JSONException {
        Market.Instrument instrument = m_market.find(FixTags.CONIDEX.get(fields));
        JSONObject request = new JSONObject(FixTags.JSON_DATA.get(fields));
        String period = request.optString("period", null);
        String barSize = period != null ? "1d" : request.optString("barSize", null);
        List<String[]> days = instrument == null ? new ArrayList<>() : bars(instrument.conid);
        if (days.isEmpty() || !Arrays.asList(BAR_SIZES).contains(barSize)) {
            reply.add(FixTags.ERROR_TEXT.create("No " + barSize + " chart data for " + FixTags.CONIDEX.get(fields)));
            m_session.send(reply);
            return;
        }
        // a pan back ("pan", "end": the time of the oldest bar the chart holds) takes the days before that bar's day
        boolean pan = request.optBoolean("pan");
        int older = 0;
        while (pan && older < days.size() && time(days.get(older)) / 86400000L < request.getLong("end") / 86400000L) {
            older++;
        }
        days = pan ? days.subList(0, older) : days;
        int from = period != null && DAYS_OF_PERIOD.containsKey(period) ? Math.max(0, days.size() - DAYS_OF_PERIOD.get(period)) : 0;
        days = days.subList(from, days.size());
        JSONArray bars = new JSONArray();
        JSONObject bar = null;
        Object group = null;
        Integer minutes = MINUTES_OF_BAR.get(period);
        for (String[] day : days) {
            if (minutes != null) {
                intraday(instrument, day, minutes, "2h".equals(period) ? SESSION - 120 : 0, bars);
                continue;
            }
            LocalDate date = LocalDate.parse(day[1], DateTimeFormatter.BASIC_ISO_DATE);
            Object dayGroup = "1d".equals(barSize) ? date : "1w".equals(barSize)
                    ? date.get(IsoFields.WEEK_BASED_YEAR) * 100 + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : date.withDayOfMonth(1);
            if (bar == null || !dayGroup.equals(group)) {
                bar = new JSONObject().put("t", time(day))
                        .put("o", Double.parseDouble(day[2])).put("h", Double.parseDouble(day[3])).put("l", Double.parseDouble(day[4]))
                        .put("v", 0L);
                bars.put(bar);
                group = dayGroup;
            }
            bar.put("h", Math.max(bar.getDouble("h"), Double.parseDouble(day[3])))
                    .put("l", Math.min(bar.getDouble("l"), Double.parseDouble(day[4])))
                    .put("c", Double.parseDouble(day[5])).put("v", bar.getLong("v") + Long.parseLong(day[6]));
        }
        // a period's chart and a bar size's are different charts (a day's period is not a day's bars)
        JSONObject chart = new JSONObject().put("id", instrument.conidEx() + "@" + (period != null ? period : barSize + " bars"))
                .put("type", period != null && !"barSize".equals(request.optString("mode")) ? "L" : "C").put("barSize", minutes != null ? minutes + "min" : barSize).put("period", period != null ? period : JSONObject.NULL)
                .put("barSizes", new JSONArray(Arrays.asList(BAR_SIZES))).put("more", from > 0).put("pan", pan).put("bars", bars);
        reply.add(FixTags.JSON_DATA.create(chart.toString()));
        m_session.send(reply);
    }

    /** The day's bars of the minutes from the minute of its session given, as the class's comment tells. */
    private static void intraday(Market.Instrument instrument, String[] day, int minutes, int from, JSONArray bars) throws JSONException {
        boolean falling = Double.parseDouble(day[5]) < Double.parseDouble(day[2]);
        double[] path = {Double.parseDouble(day[2]), Double.parseDouble(day[falling ? 3 : 4]), Double.parseDouble(day[falling ? 4 : 3]), Double.parseDouble(day[5])};
        long start = LocalDate.parse(day[1], DateTimeFormatter.BASIC_ISO_DATE).atTime(9, 30).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli();
        for (int minute = from; minute < SESSION; minute += minutes) {
            double high = 0;
            double low = Double.MAX_VALUE;
            for (int i = minute; i <= minute + minutes; i++) {
                double at = i * 3.0 / SESSION;
                int leg = Math.min(2, (int) at);
                double price = instrument.round(path[leg] + (path[leg + 1] - path[leg]) * (at - leg));
                high = Math.max(high, price);
                low = Math.min(low, price);
                if (i == minute) {
                    bars.put(new JSONObject().put("t", start + minute * 60000L).put("o", price).put("v", Long.parseLong(day[6]) * minutes / SESSION));
                }
                bars.getJSONObject(bars.length() - 1).put("h", high).put("l", low).put("c", price);
            }
        }
    }

    /**
     * The chart periods of the contract as its details name them (FORMAT_SOURCE, "STK=1d,2d,1w"): those whose days
     * its bars span; null for a contract without bars.
     */
    String formatSource(Market.Instrument instrument) throws IOException {
        int held = bars(instrument.conid).size();
        StringBuilder periods = new StringBuilder();
        for (Map.Entry<String, Integer> period : DAYS_OF_PERIOD.entrySet()) {
            if (period.getValue() <= held) {
                periods.append(periods.length() > 0 ? "," : "").append(period.getKey());
            }
        }
        return periods.length() > 0 ? instrument.secType + "=" + periods : null;
    }

    /**
     * The contract's average daily volume and its historical volatility (the standard deviation of its daily closes'
     * log returns over a year of 252 trading days, in percent) over its bars, kept once read; null with fewer than
     * three bars.
     */
    synchronized String[] dailyStats(Market.Instrument instrument) {
        if (!m_dailyStats.containsKey(instrument.conid)) {
            List<String[]> days;
            try {
                days = bars(instrument.conid);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String[] stats = null;
            if (days.size() > 2) {
                long volume = 0;
                double sum = 0;
                double squares = 0;
                for (int i = 0; i < days.size(); i++) {
                    volume += Long.parseLong(days.get(i)[6]);
                    if (i > 0) {
                        double r = Math.log(Double.parseDouble(days.get(i)[5]) / Double.parseDouble(days.get(i - 1)[5]));
                        sum += r;
                        squares += r * r;
                    }
                }
                int n = days.size() - 1;
                double variance = (squares - sum * sum / n) / (n - 1);
                stats = new String[] {Long.toString(volume / days.size()), String.format("%.1f%%", Math.sqrt(variance * 252) * 100)};
            }
            m_dailyStats.put(instrument.conid, stats);
        }
        return m_dailyStats.get(instrument.conid);
    }

    /** The start of a bar's day (UTC, in milliseconds). */
    private static long time(String[] day) {
        return LocalDate.parse(day[1], DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** The contract's daily bars, oldest first. */
    private List<String[]> bars(int conid) throws IOException {
        List<String[]> bars = new ArrayList<>();
        for (String line : Files.readAllLines(m_file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(conid + ";")) {
                bars.add(line.split(";"));
            }
        }
        return bars;
    }
}
