/*
 * The support library's view-id generator under the shrunk name the code calls it by: hands on to
 * androidx ViewCompat.generateViewId (androidx.core:core).
 */
package b.c.f;

import androidx.core.view.ViewCompat;

public final class c_2 {
    private c_2() {
    }

    @SuppressWarnings("deprecation")
    public static int c() {
        return ViewCompat.generateViewId();
    }
}
