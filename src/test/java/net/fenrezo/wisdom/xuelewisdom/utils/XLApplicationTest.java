package net.fenrezo.wisdom.xuelewisdom.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.ensentol.XLEnSentContext;

@RunWith(RobolectricTestRunner.class)
public class XLApplicationTest {

    @Test
    public void startingTheAppRunsItsInitCalls() {
        XLApplication app = (XLApplication) RuntimeEnvironment.getApplication();
        assertSame(app, XLApplication.getInstance());
        assertSame(app, XLApp.get());
        // Api.ready() throws until Api.init has run
        assertNotNull(Api.ready());
        assertNotNull(XLEnSentContext.getInstance());
    }
}
