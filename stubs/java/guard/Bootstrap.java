/*
 * Stand-in for the string-hiding runtime's start-up hook, which this project does not have.
 * The placeholder strings of strings.StringTable need no preparation, so start() has nothing to do.
 */
package guard;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void start() {
    }
}
