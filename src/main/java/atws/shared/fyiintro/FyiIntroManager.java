/*
 * Keeps FYI intro records keyed by record field 1, the id, and turns them into one string with the
 * message separator between records, and back again. loadFromIntros snapshots descriptors,
 * serialize writes the snapshot, loadFromString parses it back, and applyTo passes matching
 * records to each descriptor's load. The rebuilds and serialize all hold the map's lock, so
 * serialize never sees a half-filled map.
 */
package atws.shared.fyiintro;

import com.connection.util.FieldReader;

import intro.IntroLinker;
import intro.IntroRecord;
import intro.IntroStorage;

import messages.TagBase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FyiIntroManager implements IntroStorage, IntroLinker {

    private static final String MESSAGE_SEPARATOR = TagBase.SEPARATOR;
    private Map<String, IntroRecord> introsById = new ConcurrentHashMap<>();

    @Override
    public void loadFromString(String data) {
        synchronized (introsById) {
            // Replaces rather than merges: records absent from the data are dropped, and a
            // repeated id keeps the last record read.
            introsById.clear();
            FieldReader reader = new FieldReader(data, MESSAGE_SEPARATOR);
            while (reader.hasNext()) {
                IntroRecord introRecord = new IntroRecord(reader.next());
                introsById.put(introRecord.getString(1), introRecord);
            }
        }
    }

    public void loadFromIntros(List<FyiIntroDescriptor> intros) {
        synchronized (introsById) {
            introsById.clear();
            for (FyiIntroDescriptor intro : intros) {
                IntroRecord introRecord = intro.toRecord();
                if (introRecord != null) {
                    introsById.put(introRecord.getString(1), introRecord);
                }
            }
        }
    }

    @Override
    public String serialize() {
        StringBuilder serialized = new StringBuilder();
        synchronized (introsById) {
            for (IntroRecord introRecord : introsById.values()) {
                // The separator goes only between records: records r1, r2 and r3 give r1 SEP r2
                // SEP r3, and an empty map gives an empty string.
                if (serialized.length() > 0) {
                    serialized.append(MESSAGE_SEPARATOR);
                }
                serialized.append(introRecord.serialize());
            }
        }
        return serialized.toString();
    }

    public void applyTo(List<FyiIntroDescriptor> intros) {
        for (FyiIntroDescriptor intro : intros) {
            IntroRecord introRecord = introsById.get(intro.getId());
            if (introRecord != null) {
                intro.load(introRecord);
            }
        }
    }

}
