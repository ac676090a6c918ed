/*
 * Stand-in for the DSAPP SDK's signed result under its shrunk name (vendor library, not served by
 * any registry): d() is the response or signature. The DSAPP wrapper's DsappTransaction is one.
 */
package d.b.b.b.b;

public interface f_2 {
    String d();
}
