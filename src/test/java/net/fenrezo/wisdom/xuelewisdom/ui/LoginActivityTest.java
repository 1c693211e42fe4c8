package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import web.StandInPage;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void aPlatformsAccountLogsInWithItsKey() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ViewGroup platforms = login.findViewById(R.id.ll_public_login);
        waitFor(() -> platforms.getChildCount() == 2);
        assertEquals(2, ReceiveMsgHelper.getInstance().getLoginItems().size());

        platforms.performClick();
        ShadowActivity.IntentForResult listIntent = Shadows.shadowOf(login).getNextStartedActivityForResult();
        PublicLoginsActivity list = Robolectric.buildActivity(PublicLoginsActivity.class, listIntent.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.layout_login_items);
        grid.measure(0, 0);
        grid.layout(0, 0, 1280, 400);
        // dockingId 24 has its own page, the others share one
        grid.getChildAt(1).performClick();
        assertEquals(RepublicLoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pageIntent = Shadows.shadowOf(list).getNextStartedActivityForResult();
        AnHuiLoginActivity page = Robolectric.buildActivity(AnHuiLoginActivity.class, pageIntent.intent).setup().get();
        StandInPage signIn = StandInPage.open(page.findViewById(R.id.webView));

        signIn.click("signIn");
        assertEquals("无效账号", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        signIn.type("user", "20001");
        signIn.type("password", "123456");
        signIn.click("signIn");
        assertTrue(page.isFinishing());

        Shadows.shadowOf(list).receiveResult(pageIntent.intent, Activity.RESULT_OK, Shadows.shadowOf(page).getResultIntent());
        Shadows.shadowOf(login).receiveResult(listIntent.intent, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals("", backend.last("system/login").get("password"));
        assertEquals("20001", XLLoginHelper.getInstance().getUserId());
        assertEquals(SplashActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // the stored platform login is taken for the automatic login of the next start
        newProcess();
        ReceiveMsgHelper.getInstance().setAgreeFirst();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);
        assertEquals("20001", backend.userOf(backend.last("witClassLicense/isLicense").get("token")));
    }

    @Test
    public void thePlatformPageOpenedWithoutAnAddressIsTheHttpsDefault() {
        RepublicLoginActivity page = Robolectric.setupActivity(RepublicLoginActivity.class);
        WebView web = page.findViewById(R.id.webView);
        // the page hands over the account the way its sign-in does
        ((RepublicLoginActivity.JavaScriptInterface) Shadows.shadowOf(web).getJavascriptInterface("xueleapp")).fenrezoLogin("20001", "k1");
        String url = Shadows.shadowOf(page).getResultIntent().getStringExtra(RepublicLoginActivity.RESULT_URL);
        assertTrue(url, url.startsWith("https://docking.appvendor.example/home/index?dockingId=28"));
    }
}
