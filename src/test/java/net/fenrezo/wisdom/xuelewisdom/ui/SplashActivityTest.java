package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    @Test
    public void storedLoginIsRefusedByTheLicenceCheck() {
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        String token = logIn("20001", "123456").getToken();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> backend.last("witClassLicense/isLicense") != null && splash.isFinishing());

        assertEquals(token, backend.last("witClassLicense/isLicense").get("token"));
        Intent next = nextStarted(splash);
        assertEquals(ErrorTipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAnyLoginTheLoginScreenOpens() {
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);

        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(backend.last("witClassLicense/isLicense"));
    }

    @Test
    public void theAgreementComesBeforeAnyLogin() {
        logIn("20001", "123456");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> false);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.last("witClassLicense/isLicense"));
        assertNull(nextStarted(splash));
    }

    @Test
    public void aFailedLicenceRequestToastsAndOpensTheLoginScreen() {
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        logIn("20001", "123456");
        backend.route("witClassLicense/isLicense", r -> BackendServer.fail("服务器忙"));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);

        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        ThirdLoginActivity login = Robolectric.setupActivity(ThirdLoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("20001");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(XLLoginHelper.getInstance().getLoginInfo().getUser());

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(login::isFinishing);
        assertEquals("20001", XLLoginHelper.getInstance().getUserId());
        assertTrue(XLLoginHelper.getInstance().isStudent());
    }
}
