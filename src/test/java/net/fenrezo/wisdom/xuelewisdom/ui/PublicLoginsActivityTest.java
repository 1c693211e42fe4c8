package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;

@RunWith(RobolectricTestRunner.class)
public class PublicLoginsActivityTest extends AppTestBase {

    @Test
    public void aPlatformsPageHandsTheAccountBack() throws Exception {
        ArrayList<M_Public_Login> items = new ArrayList<>();
        for (int id : new int[]{24, 28}) {
            M_Public_Login item = new M_Public_Login();
            item.dockingId = id;
            item.name = "平台" + id;
            item.dockingUrl = "https://login.example/docking/login?dockingId=" + id;
            items.add(item);
        }
        Intent start = new Intent().putExtra("LOGIN_ITEMS", items);
        PublicLoginsActivity list = Robolectric.buildActivity(PublicLoginsActivity.class,
                start.setClassName("net.fenrezo.wisdom.xuelewisdom", PublicLoginsActivity.class.getName())).setup().get();
        RecyclerView grid = list.findViewById(R.id.layout_login_items);
        grid.measure(0, 0);
        grid.layout(0, 0, 1280, 400);

        // id 24 has its own page, the others share one; the page is asked of this machine
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult other = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RepublicLoginActivity.class.getName(), other.intent.getComponent().getClassName());
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult anHui = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AnHuiLoginActivity.class.getName(), anHui.intent.getComponent().getClassName());
        assertEquals(11, anHui.requestCode);

        AnHuiLoginActivity page = Robolectric.buildActivity(AnHuiLoginActivity.class, anHui.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(backend.baseUrl() + "/docking/login?dockingId=24", Shadows.shadowOf(web).getLastLoadedUrl());
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("xueleapp");
        Method signIn = bridge.getClass().getMethod("fenrezoLogin", String.class, String.class);

        bridge.getClass().getMethod("hideClose", int.class).invoke(bridge, 1);
        waitFor(() -> false);
        assertEquals(View.GONE, page.findViewById(R.id.tv_back).getVisibility());
        signIn.invoke(bridge, "", "");
        assertEquals("无效账号", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        signIn.invoke(bridge, "20001", "123456");
        assertTrue(page.isFinishing());

        Shadows.shadowOf(list).receiveResult(anHui.intent, Activity.RESULT_OK, Shadows.shadowOf(page).getResultIntent());
        assertTrue(list.isFinishing());
        Intent result = Shadows.shadowOf(list).getResultIntent();
        assertEquals("20001", result.getStringExtra(AnHuiLoginActivity.RESULT_USER_ID));
        assertEquals("123456", result.getStringExtra(AnHuiLoginActivity.RESULT_USER_KEY));
    }
}
