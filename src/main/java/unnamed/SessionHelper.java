package unnamed;

// holds the last single-use token ("rendom") that the server handed out
public class SessionHelper {
    /**
     * Process-wide and not saved: null after a restart until a reply sets it.
     */
    private static String random;

    public static void setRandom(String value) {
        random = value;
    }

    public static String getRandom() {
        return random;
    }
}
