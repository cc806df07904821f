package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quararen.mrcc.view.MRCC_Device_Unit_U001_Info_Activity;
import com.quararen.view.BaseWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

/** Web page screen and plug info screen */
public class ScreensTest extends AppTestBase {

    @Test
    public void webScreenLoadsUrlWithAccessTimeAndClosesOnCloseLink() {
        String url = "http://127.0.0.1:" + m_cloud.port() + "/update.json";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class)
                .putExtra("title", "升级信息").putExtra("url", url);
        BaseWebActivity web = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        assertEquals("升级信息", web.titlebar.tvTitleCaption.getText().toString());
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().matches(Pattern.quote(url) + "\\?acctime=\\d{14}"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, url));
        assertFalse(web.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, "app://close_window"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void plugInfoScreenShowsTitleBarAndFourToolButtons() {
        MRCC_Device_Unit_U001_Info_Activity info = Robolectric.buildActivity(MRCC_Device_Unit_U001_Info_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MRCC_Device_Unit_U001_Info_Activity.class)).setup().get();
        assertTrue(info.titlebar.tvTitleCaption.isShown());
        assertEquals("智能插座详细信息", info.titlebar.tvTitleCaption.getText().toString());
        assertTrue(info.titlebar.btnLeftButton.isShown());
        for (View tool : new View[] { info.toolbar.ivTool1, info.toolbar.ivTool2, info.toolbar.ivTool3, info.toolbar.ivTool4 }) {
            assertTrue(tool.isShown());
        }
        info.titlebar.btnLeftButton.performClick();
        assertTrue(info.isFinishing());
    }
}
