package eu.syrelio;

/**
 * The build's constants that the code reads.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "eu.syrelio";

    /** The languages the app is translated into, as ISO 639 codes. */
    public static final String[] SUPPORTED_LANGUAGES = {"de", "en"};

    private BuildConfig() {
    }
}
