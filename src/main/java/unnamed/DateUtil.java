package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date parsing and durations. */
public class DateUtil {

    /** The date text gives in pattern, or null when it does not parse. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Seconds as { hours, minutes, seconds }. */
    public static int[] splitDuration(long seconds) {
        return new int[] { (int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60) };
    }
}
