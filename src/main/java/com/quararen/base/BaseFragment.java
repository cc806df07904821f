/*
 * Gives fragments the helpers BaseActivity offers: a null-returning view lookup inside the
 * fragment's own root view, density conversions, RelativeLayout parameter builders, alert dialogs
 * and progress-dialog dismissal. The conversions and dialogs get their context from getActivity,
 * which is null while the fragment is not attached.
 */
package com.quararen.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararen.lib.DisplayHelper;
import com.quararen.smartdoor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment基类
 **/
public abstract class BaseFragment extends Fragment implements IBaseActivity {

    /**
     * Root view that a subclass has to assign; findViewById searches only inside it and returns
     * null until it is set.
     */
    protected View m_view = null; // 主要底层view

    protected LayoutInflater m_layoutInflater = null;

    protected boolean m_isFirstLoad = true;

    /**
     * 获取父容器<br>
     */
    public Activity getRootActivity() {
        return getActivity();
    }

    public String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date nowTime = new Date();
        return dateFormat.format(nowTime);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Exceptions are swallowed and null is returned, as in BaseActivity's override, so subclasses
     * can handle both the same way.
     */
    public View findViewById(int id) {
        View v = null;
        try {

            if (m_view != null) {
                v = m_view.findViewById(id);
            }
        } catch (Exception ex) {

        }
        return v;
    }

    public int dp2px(float dp) {
        return DisplayHelper.dip2px(getActivity(), dp);
    }

    public int px2dp(float px) {
        return DisplayHelper.px2dip(getActivity(), px);
    }

    /**
     * 进度条Dialog
     */
    protected ProgressDialog m_progressDialog; // 进度条Dialog

    /**
     * Same rules as in BaseActivity: always full width and left-aligned, a height of 0 means match
     * parent, and a topID of -1 pins the view to the parent's top, otherwise it sits below that
     * id.
     */
    public RelativeLayout.LayoutParams newRelativeLayoutParams(int height, int topID) {
        RelativeLayout.LayoutParams params = null;
        if (height == 0)
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        if (topID == -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.BELOW, topID);
        }

        return params;

    }

    /**
     * A size of 0 means match parent on that axis; a leftID of -1 aligns to the parent's left,
     * otherwise the view goes right of that id, and topID works as above. E.g. (0, 80, 3, -1)
     * gives a parent-wide view 80 px tall, left-aligned, below view 3.
     */
    public RelativeLayout.LayoutParams newRelativeLayoutParams(int width, int height, int topID, int leftID) {
        RelativeLayout.LayoutParams params = null;
        if (height == 0 && width == 0)
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (height == 0 && width != 0)
            params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        else if (height != 0 && width == 0)
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        else if (height != 0 && width != 0)
            params = new RelativeLayout.LayoutParams(width, height);

        if (leftID == -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, leftID);
        }
        if (topID == -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.BELOW, topID);
        }

        return params;

    }

    public int getDefaultTextSize() {
        return 16;
    }

    /********* Helper **********************************************************************************************************************/

    public void showAlert(String sTitle, String sMsg) {
        // Builds the dialog directly on the host activity, with the app icon and one OK button
        // whose null listener just closes the dialog.
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle(sTitle).setMessage(sMsg).setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", null).create();

        dlg.show();
    }

    public void showErrAlert(String sTitle, String err) {
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("系统错误").setMessage("[" + sTitle + "].err=" + err)
                .setIcon(R.drawable.ic_launcher).setPositiveButton("确定", null).create();
        dlg.show();
    }

    /**
     * Dismisses m_progressDialog only when it exists and is showing and ignores any exception, so
     * repeated calls have no further effect.
     */
    public void closeDialog() {
        if (m_progressDialog != null) {
            if (m_progressDialog.isShowing()) {
                try {
                    m_progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

}
