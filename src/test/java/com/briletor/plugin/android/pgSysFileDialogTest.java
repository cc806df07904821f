package com.briletor.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.briletor.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class pgSysFileDialogTest {

    @Test
    public void openFileDialogListsExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        new File(sd, "Movies").mkdirs();
        new File(sd, "clip.mp4").createNewFile();
        new File(sd, "notes.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        pgSysFileDialog dlg = new pgSysFileDialog(activity, pgSysFileDialog.TYPE_Open, "", "Video|*.mp4", "");
        dlg.show();

        List<Object> items = listItems((ListView) dlg.findViewById(R.id.FileChooserDirList));
        assertTrue(items.contains("Movies"));
        assertTrue(items.contains("clip.mp4"));
        assertTrue(!items.contains("notes.txt"));
        assertEquals(activity.getString(R.string.BtnOK), ((Button) dlg.findViewById(R.id.FileChooserOkBtn)).getText().toString());
        assertEquals(activity.getString(R.string.BtnCancel), ((Button) dlg.findViewById(R.id.FileChooserCancelBtn)).getText().toString());
        assertEquals(activity.getString(R.string.BtnBack), ((Button) dlg.findViewById(R.id.FileChooserBackBtn)).getText().toString());
    }

    @Test
    public void saveDialogAfterTappingFileSavesInItsFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        new File(sd, "clip.mp4").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pgSysFileDialog dlg = new pgSysFileDialog(activity, pgSysFileDialog.TYPE_Save, "/x/new.mp4", "Video|*.mp4", "");
        // DoModel's handler, set by hand: its nested Looper.loop() can't run under the test's main looper
        Field handler = pgSysFileDialog.class.getDeclaredField("m_Handler");
        handler.setAccessible(true);
        handler.set(dlg, new Handler(Looper.getMainLooper()));
        dlg.show();
        ListView lv = (ListView) dlg.findViewById(R.id.FileChooserDirList);
        lv.performItemClick(null, listItems(lv).indexOf("clip.mp4"), 0);
        dlg.findViewById(R.id.FileChooserOkBtn).performClick();

        assertEquals(new File(sd, "new.mp4").toString(), dlg.getPath());
    }

    @Test
    public void downloadRootIsExternalDownloadFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), pgSysCmn.GetSysDir(1));
    }

    @Test
    public void capScreenOfEmbeddedWindowWritesRootView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        pgSysWnd wnd = new pgSysWnd(activity);
        root.addView(wnd, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        File png = new File(activity.getCacheDir(), "cap.png");

        assertEquals(1, new pgSysCmn().UICapScreen(1, png.getPath(), wnd));
        assertTrue(png.length() > 0);
    }

    private static List<Object> listItems(ListView lv) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            items.add(lv.getAdapter().getItem(i));
        }
        return items;
    }
}
