/*
 * Stand-in for the DSAPP SDK's request helper, which cannot be had: the conversion of a server's
 * time (seconds since 1970) into the timestamp that the app keeps (milliseconds).
 */
package vendor.sdk.dsapp.core;

public final class DsappRequest {
    private DsappRequest() {
    }

    public static long toTimestamp(long seconds) {
        return seconds * 1000L;
    }
}
