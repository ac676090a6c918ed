/*
 * Stand-in for the DSAPP SDK's signed result (vendor library, not served by any registry):
 * getResponse() is the response or signature. The DSAPP wrapper's DsappTransaction is one.
 */
package vendor.dsapp.sdk.result;

public interface SignedResult {
    String getResponse();
}
