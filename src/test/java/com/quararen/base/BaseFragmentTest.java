package com.quararen.base;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void layoutParamsTakeWrapContentSize() {
        BaseFragment fragment = new BaseFragment() {
            public void getControllers() {}
            public void doInit() {}
            public void getBundles() {}
            public void onBarCodeReadCompleted(String barCode) {}
            public void onObjectUpdate(Object object) {}
        };

        RelativeLayout.LayoutParams params = fragment.newRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 40, -1, -1);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(40, params.height);
    }
}
