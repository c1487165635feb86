package unnamed;

/** The Lotus Notes client product. */
public final class NotesConstants {
    /** The product name, also the type of its backup sets. */
    public static final String NAME = "Lotus Notes";

    private NotesConstants() {
    }
}
