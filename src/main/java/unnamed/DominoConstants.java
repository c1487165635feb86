package unnamed;

/** The Lotus Domino server product. */
public final class DominoConstants {
    /** The product name, also the type of its backup sets. */
    public static final String NAME = "Lotus Domino";

    private DominoConstants() {
    }
}
