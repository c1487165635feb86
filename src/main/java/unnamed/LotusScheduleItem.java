package unnamed;

/**
 * A backup schedule of a database set: id, name, the seven weekdays it runs on, hour, minute,
 * duration ("-1" for no limit) and what it backs up ("DATABASE" or "LOG").
 */
public class LotusScheduleItem {
    private final String[] fields;

    public LotusScheduleItem(String id, String name, boolean sun, boolean mon, boolean tue, boolean wed,
            boolean thu, boolean fri, boolean sat, String hour, String minute, String duration, String target) {
        this(new String[] { id, name, "" + sun, "" + mon, "" + tue, "" + wed, "" + thu, "" + fri, "" + sat,
            hour, minute, duration, target });
    }

    private LotusScheduleItem(String[] fields) {
        this.fields = fields;
    }

    /** The item toString wrote. */
    static LotusScheduleItem parse(String text) {
        return new LotusScheduleItem(text.split("\t", -1));
    }

    public String toString() {
        return String.join("\t", fields);
    }
}
