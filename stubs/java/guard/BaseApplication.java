/*
 * Stand-in for the string-hiding runtime's Application base class, which this project does not have.
 * It is a plain android.app.Application.
 */
package guard;

import android.app.Application;

public class BaseApplication extends Application {
}
