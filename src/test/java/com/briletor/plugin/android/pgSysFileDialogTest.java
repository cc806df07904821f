package com.briletor.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.briletor.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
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

        ListView lv = (ListView) dlg.findViewById(R.id.FileChooserDirList);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            items.add(lv.getAdapter().getItem(i));
        }
        assertTrue(items.contains("Movies"));
        assertTrue(items.contains("clip.mp4"));
        assertTrue(!items.contains("notes.txt"));
        assertEquals(activity.getString(R.string.BtnOK), ((Button) dlg.findViewById(R.id.FileChooserOkBtn)).getText().toString());
        assertEquals(activity.getString(R.string.BtnCancel), ((Button) dlg.findViewById(R.id.FileChooserCancelBtn)).getText().toString());
        assertEquals(activity.getString(R.string.BtnBack), ((Button) dlg.findViewById(R.id.FileChooserBackBtn)).getText().toString());
    }
}
