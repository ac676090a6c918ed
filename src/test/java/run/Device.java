package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/**
 * Sets up Robolectric's device for code that names system services and permissions by hidden
 * string: under the stand-in string table such a name is a placeholder, so the service that the
 * code casts it to is served under the placeholder, and a permission is granted by its placeholder.
 */
public final class Device {
    private Device() {
    }

    public static void serve(int hiddenName, Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(StringTable.get(hiddenName), app.getSystemService(service));
    }

    public static void grant(int... hiddenPermissions) {
        for (int permission : hiddenPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringTable.get(permission));
        }
    }
}
