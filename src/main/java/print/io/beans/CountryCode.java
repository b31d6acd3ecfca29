package print.io.beans;

/**
 * Country codes the screens treat specially (inch labels for the US).
 */
public enum CountryCode {
    US;

    /**
     * True when the code names this country, ignoring case; false for null.
     */
    public boolean equalsCode(String code) {
        // Matches "US" or "us". A null code gives false without a check.
        return name().equalsIgnoreCase(code);
    }
}
