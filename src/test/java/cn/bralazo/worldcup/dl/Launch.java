package cn.bralazo.worldcup.dl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in Robolectric, its host here: mvn test -Dtest=Launch. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Worldcup.class).setup();
    }
}
