/*
 * Checks that the manifest's application is AppBean, with the game's resources and icon, and that
 * its sound call reaches the native side.
 */
package jp.co.ixvomex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixvomex.pyramid1000.R;

@RunWith(RobolectricTestRunner.class)
public class AppBeanTest {
    @Test
    public void theManifestsApplicationLoadsTheGameLibraryAndTheResources() {
        AppBean app = (AppBean) RuntimeEnvironment.getApplication();
        assertEquals("Pyramid 1000", app.getString(R.string.app_name));

        // Cleared so that the first recorded native call is the one made just below.
        NativeCallLog.clear();
        AppBean.playSE();
        assertEquals("playSE()", NativeCallLog.calls().get(0));
        assertTrue(app.getApplicationInfo().icon != 0);
    }
}
