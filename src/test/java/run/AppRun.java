package run;

import android.app.Application;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric creates the Application that the manifest names and runs its
 * onCreate, as the Android host does; this prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        System.out.println("properties: " + AbstractStaticProperties.getInstance());
        System.out.println("screen density: " + DPMobileApplication.getScreenDensity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("main screen: " + Screens.texts(main.getWindow().getDecorView()));
    }
}
