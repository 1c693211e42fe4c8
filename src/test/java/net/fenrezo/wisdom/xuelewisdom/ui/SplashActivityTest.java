package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.tool.AESUtil;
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

    /** The launcher's account provider: the rows it holds. */
    public static class AccountProvider extends ContentProvider {
        static MatrixCursor rows;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loginSourcesAreTakenInTheirOrder() throws Exception {
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        ShadowContentResolver.registerProviderInternal("net.fenrezo.launcher.accountProvider", new AccountProvider());
        Field key = SplashActivity.class.getDeclaredField("KEY");
        key.setAccessible(true);
        RE_Login fromLauncher = logIn("20002", "654321");
        AccountProvider.rows = new MatrixCursor(new String[]{"_id", "json"});
        AccountProvider.rows.addRow(new Object[]{1, AESUtil.encrypt(fromLauncher.toJson().toString(), (String) key.get(null))});

        // the login made in this process comes first
        logIn("20001", "123456");
        assertEquals("20001", licenceAskedBy());
        // in a new process the launcher's account provider comes next
        newProcess();
        assertEquals("20002", licenceAskedBy());
        // a provider value that can't be read falls back to the stored login
        logIn("20001", "123456");
        newProcess();
        AccountProvider.rows = new MatrixCursor(new String[]{"_id", "json"});
        AccountProvider.rows.addRow(new Object[]{1, "not encrypted"});
        assertEquals("20001", licenceAskedBy());
    }

    /** Starts the app and answers whose login the licence check was asked with. */
    private String licenceAskedBy() {
        int before = backend.received.size();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);
        BackendServer.Request asked = backend.last("witClassLicense/isLicense");
        assertTrue(backend.received.indexOf(asked) >= before);
        return backend.userOf(asked.get("token"));
    }

    @Test
    public void withoutAnyLoginTheLoginScreenOpens() {
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);

        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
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
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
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
        assertEquals(SplashActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
