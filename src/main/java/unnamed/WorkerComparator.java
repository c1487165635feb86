package unnamed;

import java.util.Comparator;

/**
 * Orders restore entries (ExchangeNode or DeltaItem) by path, so that folders come before the
 * files in them.
 */
class WorkerComparator implements Comparator {
    WorkerComparator(RestoreWorker worker) {
    }

    public int compare(Object o1, Object o2) {
        return pathOf(o1).compareTo(pathOf(o2));
    }

    private static String pathOf(Object o) {
        if (o instanceof ExchangeNode) {
            return ((ExchangeNode) o).getPath();
        }
        if (o instanceof DeltaItem) {
            return ((DeltaItem) o).getPath();
        }
        return String.valueOf(o);
    }
}
