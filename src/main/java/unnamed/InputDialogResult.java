package unnamed;

/**
 * The button an InputDialog was closed with: 1 OK, 2 skip, 0 cancel (also when the window is
 * closed).
 */
public class InputDialogResult {
    public static final int CANCEL = 0;
    public static final int OK = 1;
    public static final int SKIP = 2;

    private int result = CANCEL;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
