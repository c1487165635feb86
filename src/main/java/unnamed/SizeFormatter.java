package unnamed;

import java.text.DecimalFormat;

/** Shows byte counts in the largest unit that keeps the number at or above one. */
public class SizeFormatter {
    private static final String[] units = { "B", "KB", "MB", "GB", "TB" };

    /** At most the given number of decimals, trailing zeros dropped: 9.5 GB, 10 GB, 512 B. */
    public static String formatSize(long size, int decimals) {
        double value = size;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        StringBuffer pattern = new StringBuffer("#,##0");
        if (decimals > 0) pattern.append('.');
        for (int i = 0; i < decimals; i++) pattern.append('#');
        return new DecimalFormat(pattern.toString()).format(value) + " " + units[unit];
    }
}
