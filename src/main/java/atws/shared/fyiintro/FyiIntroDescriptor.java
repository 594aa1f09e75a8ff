/*
 * Models one FYI intro: a state that moves from STATE_INITIAL to STATE_CAN_BE_SHOWN to DONE, an
 * epoch-millisecond time from which it may appear, and a read flag. At start the store calls
 * markCanBeShown or updateState, then scheduleDisplay and isDisplayable. toRecord and load copy
 * state, time and read flag to and from a keyed record. Subclasses add fields through saveExtra
 * and loadExtra, and decide display through canDisplay and nextState.
 */
package atws.shared.fyiintro;

import utils.Logger;

import intro.IntroReader;
import intro.IntroRecord;

import java.util.Date;

public abstract class FyiIntroDescriptor {

    private String id;
    private State state;
    private long initialDelay;
    private long displayDuration;
    /**
     * Epoch milliseconds from which the intro may show; 0 means not scheduled, which isDisplayable
     * treats as showable now and scheduleDisplay replaces.
     */
    private long initialDisplayTime;
    private boolean read;
    private int displayCount;
    private int maxDisplayCount;
    private FyiIntroRenderer renderer;
    private int titleId;
    private int descriptionId;

    /**
     * A new intro, not shown yet. The id gets the intro suffix; the title and description are string resources.
     */
    protected FyiIntroDescriptor(String id, long initialDelay, long displayDuration, int titleId, int descriptionId, FyiIntroRenderer renderer) {
        this.id = addSuffix(id);
        this.state = State.STATE_INITIAL;
        this.initialDelay = initialDelay;
        this.displayDuration = displayDuration;
        this.titleId = titleId;
        this.descriptionId = descriptionId;
        this.renderer = renderer;
    }

    public State getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getMaxDisplayCount() {
        return maxDisplayCount;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    public FyiIntroRenderer getAppState() {
        return renderer;
    }

    public boolean isRead() {
        return read;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setInitialDisplayTime(long initialDisplayTime) {
        this.initialDisplayTime = initialDisplayTime;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Idempotent: "rate" becomes "rate_andr_fi" and "rate_andr_fi" comes back unchanged, so either
     * form a caller holds compares equal afterwards.
     */
    public static String addSuffix(String introId) {
        if (!introId.endsWith("_andr_fi")) {
            return introId + "_andr_fi";
        } else {
            return introId;
        }
    }

    void markCanBeShown(boolean isNewUser) {
        state = State.STATE_CAN_BE_SHOWN;
    }

    /**
     * Advances only a scheduled intro whose window has passed: with display time 1000 and
     * displayDuration 500, the state becomes nextState() at 1501 but stays at 1500.
     */
    public void updateState() {
        long currentTimeMillis = System.currentTimeMillis();
        if (initialDisplayTime != 0 && (initialDisplayTime + displayDuration < currentTimeMillis)) {
            state = nextState();
        }
    }

    /**
     * Fixes the time once, to now plus initialDelay; later calls keep the first value and do not
     * push the intro further out.
     */
    public void scheduleDisplay() {
        if (initialDisplayTime == 0) {
            initialDisplayTime = System.currentTimeMillis() + initialDelay;
        }
    }

    protected State nextState() {
        return State.DONE;
    }

    /**
     * The given value is an absolute time; a DONE intro reopens as STATE_CAN_BE_SHOWN and other
     * states are kept.
     */
    public void resetToShowAfter(long timeToShowAfter) {
        setInitialDisplayTime(timeToShowAfter);
        setRead(false);
        if (state == State.DONE) {
            setState(State.STATE_CAN_BE_SHOWN);
        }
        Logger.log("FYI intro " + getId() + " has been reset to be shown after " + new Date(timeToShowAfter),
                true);
    }

    /**
     * Reads keys 2 to 4 as toRecord writes them; the id is not read back, because applyTo has
     * already matched the record by id.
     */
    public void load(IntroReader introRecord) {
        state = State.fromValue(introRecord.getInt(2));
        initialDisplayTime = introRecord.getLong(3);
        read = introRecord.getBoolean(4);
        loadExtra(introRecord);
    }

    protected void loadExtra(IntroReader introRecord) {
    }

    public IntroRecord toRecord() {
        // record keys: 1 id, 2 state, 3 initial display time, 4 read flag
        IntroRecord introRecord = new IntroRecord();
        introRecord.put(1, id);
        introRecord.put(2, (long) state.value);
        introRecord.put(3, initialDisplayTime);
        introRecord.put(4, read);
        saveExtra(introRecord);
        return introRecord;
    }

    protected void saveExtra(IntroReader introRecord) {
    }

    /**
     * The base returns false, so isDisplayable is false for any subclass that does not override
     * this.
     */
    protected boolean canDisplay() {
        return false;
    }

    public final boolean isDisplayable() {
        return (state != State.DONE) && (initialDisplayTime == 0 || initialDisplayTime <= System.currentTimeMillis())
                && canDisplay();
    }

    @Override
    public String toString() {
        return "FYIIntroDescriptor{" +
                "m_id='" + id + '\'' +
                ", m_state=" + state +
                ", m_initialDisplayTime=" + new Date(initialDisplayTime) +
                ", m_read=" + read +
                '}';
    }

    public enum State {
        STATE_INITIAL(0),
        STATE_CAN_BE_SHOWN(1),
        DONE(3);

        private int value;

        State(int value) {
            this.value = value;
        }

        public static State fromValue(int value) {
            for (State state : State.values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }

    }
}
