package jaldalix.optional.cloudgame;

public class Config {
    /**
     * Compile-time constants holding the application ID and the token.
     */
    public class Keys {
        public static final String APP_ID = "YOUR_APP_ID";
        public static final String TOKEN = "YOUR_TOKEN";
    }
}
