/*
 * The support library's view-id generator (androidx ViewCompat.generateViewId) under the shrunk name
 * the code calls it by. ViewCompat needs the library's generated R, which its served classes lack,
 * so this asks the framework, as ViewCompat does on every release the app supports.
 */
package b.c.f;

import android.view.View;

public final class c_2 {
    private c_2() {
    }

    public static int c() {
        return View.generateViewId();
    }
}
