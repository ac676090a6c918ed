/*
 * The support library's permission check under the shrunk name the code calls it by: hands on to
 * androidx ContextCompat.checkSelfPermission (androidx.core:core).
 */
package b.c.c;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class a_2 {
    private a_2() {
    }

    /** 0 when the permission is granted, -1 when it is not. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
