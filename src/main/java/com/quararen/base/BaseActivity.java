/*
 * Gives activities a common base: it reports resume and pause to the Umeng analytics agent, binds
 * layout views to public fields by reflection, and offers dialog, toast, layout-parameter and
 * keyboard helpers. A subclass sets HasInnerTitlebar and HasInnerToolbar, sets its content view,
 * then calls initView with one click listener. initView finds each view by the field's name and
 * attaches that listener, and the Titlebar_is and Toolbar_is methods later tell the listener which
 * bar button was tapped. The m_progressDialog field is shared by closeDialog, closeProgressDialog
 * and the startShow methods, which take it down before showing a new message.
 */
package com.quararen.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.lib.DisplayHelper;
import com.quararen.smartdoor.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity基类
 **/
public abstract class BaseActivity extends Activity implements IBaseActivity {

    protected BaseActivity getThisActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Touch positions of the last ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), in the coordinates
     * reported by the event, written by onTouchEvent.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Records where a touch started and ended, then always hands the event to the default
     * handling, so its return value is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            if (y1 - y2 > 50) {
            } else if (y2 - y1 > 50) {
            } else if (x1 - x2 > 50) {
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 是否存在Titlebar
     */
    public boolean HasInnerTitlebar;

    /**
     * 是否存在Toolbar
     */
    public boolean HasInnerToolbar;

    /**
     * Filled by initView only when HasInnerTitlebar is true, from a layout id equal to the whole
     * field name, e.g. Titlebar_tvTitle needs a view with id Titlebar_tvTitle; otherwise the field
     * stays null.
     */
    public ImageView Titlebar_ivRightButton;
    public ImageView Titlebar_ivLeftButton;
    public TextView Titlebar_tvTitle;
    public RelativeLayout Titlebar_layoutLeftButton;
    public RelativeLayout Titlebar_layoutRightButton;

    /**
     * Toolbar slots 1 to 4, bound by initView only when HasInnerToolbar is true, from ids that
     * match the field names exactly; the Toolbar_isButton methods compare clicked views against
     * them.
     */
    public ImageView Toolbar_ivTool1;
    public ImageView Toolbar_ivTool2;
    public ImageView Toolbar_ivTool3;
    public ImageView Toolbar_ivTool4;

    public RelativeLayout Toolbar_layoutTool1;
    public RelativeLayout Toolbar_layoutTool2;
    public RelativeLayout Toolbar_layoutTool3;
    public RelativeLayout Toolbar_layoutTool4;

    /**
     * Must run after the content view is set and after both Has flags are assigned. getFields
     * returns the public fields of this class and its superclasses, so the Titlebar_ and Toolbar_
     * fields declared here are reached from a subclass as well. Each bound view also gets
     * clickListener, and a field whose view cannot be found produces a short toast naming the
     * field.
     */
    @SuppressLint("DefaultLocale")
    public void initView(View.OnClickListener clickListener) {
        try {
            // 属性映射
            String fieldPre = "CP_";
            // A field starting with CP_ maps to the id named by the rest, e.g. CP_btnLogin to id
            // btnLogin, while bar fields keep their whole name as the id.
            String titlebarPre = "Titlebar_";
            String toolbarPre = "Toolbar_";
            Class<?> cls = getClass();
            Field[] fields = cls.getFields();// 以CP_开头的变量去掉前缀后与对应的控件id名相同
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    String name = f.getName();
                    String idName = "";
                    boolean validField = false;
                    if (null != name) {
                        if (name.startsWith(fieldPre)) {
                            validField = true;
                            idName = name.substring(fieldPre.length());
                        } else if (name.startsWith(titlebarPre)) {
                            // Bar fields are skipped entirely while their flag is false, leaving
                            // them null, so the bar helpers below return false.
                            if (HasInnerTitlebar) {
                                validField = true;
                                idName = name;
                            }
                        } else if (name.startsWith(toolbarPre)) {
                            if (HasInnerToolbar) {
                                validField = true;
                                idName = name;
                            }
                        }
                    }
                    if (validField) {
                        f.setAccessible(true);
                        f.getType().toString();
                        Resources r = getResources();
                        // The id name is looked up in the package name that BaseApplication
                        // records at startup; getIdentifier gives 0 for an unknown name.
                        int resid = r.getIdentifier(idName, "id", AppHelper.PackageName);

                        try {
                            View v = findViewById(resid, clickListener);
                            if (v != null) {
                                // A view whose class does not fit the field's declared type makes
                                // set throw IllegalArgumentException, which is printed; the field
                                // is left unchanged and the loop goes on with the next field.
                                f.set(this, v);
                            } else {
                                Toast.makeText(this, name + "初始化失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other exception ends the whole loop, so fields after the failing one stay
            // unbound; the long toast shows the exception text.
            Toast.makeText(this, "初始化组件失败,ex=" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null title is ignored, as is any call made without an inner titlebar or before initView
     * has bound the title view.
     */
    public void Titlebar_setTitle(String title) {
        if (title == null)
            return;
        if (HasInnerTitlebar && Titlebar_tvTitle != null) {
            Titlebar_tvTitle.setText(title);
        }
    }

    /**
     * Matches either the surrounding layout or the icon itself, because initView gave both the
     * same listener and either can receive the tap; returns false without an inner titlebar or for
     * a null view.
     */
    public boolean Titlebar_isLeftButton(View v) {
        try {
            if (HasInnerTitlebar && v != null) {
                return (v == Titlebar_layoutLeftButton) || (v == Titlebar_ivLeftButton);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    public boolean Titlebar_isRightButton(View v) {
        try {
            if (HasInnerTitlebar && v != null) {
                return (v == Titlebar_layoutRightButton) || (v == Titlebar_ivRightButton);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Same test as the titlebar methods, for toolbar slot 1; the three methods below repeat it for
     * slots 2, 3 and 4.
     */
    public boolean Toolbar_isButton1(View v) {
        try {
            if (HasInnerToolbar && v != null) {
                return (v == Toolbar_layoutTool1) || (v == Toolbar_ivTool1);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    public boolean Toolbar_isButton2(View v) {
        try {
            if (HasInnerToolbar && v != null) {
                return (v == Toolbar_layoutTool2) || (v == Toolbar_ivTool2);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    public boolean Toolbar_isButton3(View v) {
        try {
            if (HasInnerToolbar && v != null) {
                return (v == Toolbar_layoutTool3) || (v == Toolbar_ivTool3);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    public boolean Toolbar_isButton4(View v) {
        try {
            if (HasInnerToolbar && v != null) {
                return (v == Toolbar_layoutTool4) || (v == Toolbar_ivTool4);
            }
        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * 获取控件对象,防止出错
     */
    @Override
    public View findViewById(int id) {
        // Any exception from the framework lookup becomes a null result, so callers such as
        // initView test for null instead of catching.
        View v = null;
        try {
            v = super.findViewById(id);
        } catch (Exception ex) {
        }

        return v;
    }

    /**
     * Looks the view up through the override above and attaches the listener only when both are
     * non-null; a null listener leaves any existing listener in place.
     */
    public View findViewById(int id, View.OnClickListener clickListener) {
        View v = findViewById(id);
        if (v != null && clickListener != null) {
            try {
                v.setOnClickListener(clickListener);
            } catch (Exception ex) {

            }
        }
        return v;
    }

    /**
     * Toggles between visible and masked password entry and keeps the state in the view's tag. A
     * null tag means masked, so the first call shows the text and sets the tag, and the next call
     * masks it again and clears the tag. Any other code that sets this EditText's tag changes
     * which way the next call goes.
     */
    public void showOrHidePassword(EditText etPassword) {
        if (etPassword.getTag() == null) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setTag("showpassword");

        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTag(null);

        }
    }

    /**
     * 进度条Dialog
     */
    protected ProgressDialog m_progressDialog; // 进度条Dialog

    /**
     * 关闭进度条Dialog
     */
    protected void closeProgressDialog() {
        // Posted to the UI thread, so it can be called from a worker thread; the dialog is
        // dismissed without checking whether it is showing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 弹出提示信息对话框
     **/
    protected void startShowDialog(final String text, final String title) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any progress dialog still on screen is taken down first, on the UI thread,
                // before the message dialog appears.
                closeDialog();
                AppHelper.showDialog(BaseActivity.this, text, title);
            }
        });
    }

    /**
     * 弹出Toast提示信息
     */
    protected void startShowToast(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
                // The toast uses the application context kept by BaseApplication rather than this
                // activity.
                Toast.makeText(AppHelper.MyContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public int dp2px(float dp) {
        return DisplayHelper.dip2px(this, dp);
    }

    public int px2dp(float px) {
        return DisplayHelper.px2dip(this, px);
    }

    /**
     * Always full width and pinned to the parent's left edge. A height of 0 means match parent,
     * and a topID of -1 pins the view to the parent's top instead of placing it below that id;
     * e.g. height 120 and topID 5 give a full-width view 120 px tall below view 5.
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
     * Each size of 0 becomes match parent on its own axis. A leftID of -1 pins to the parent's
     * left edge and any other value places the view to the right of that id, and topID works as in
     * the shorter overload. For example (100, 0, -1, 7) gives a view 100 px wide and as tall as
     * the parent, at the parent's top, right of view 7.
     */
    public RelativeLayout.LayoutParams newRelativeLayoutParams(int width, int height, int topID, int leftID) {
        RelativeLayout.LayoutParams params = null;
        // Only this first test covers the case where both are 0; the chain below matches none of
        // its branches then, so params keeps these match-parent sizes.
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

    /******************************************* Helper *******************************************************/

    public void showAlert(String sTitle, String sMsg) {
        AppHelper.showDialog(this, sMsg, sTitle);
    }

    public void showErrAlert(String sTitle, String err) {
        // The caller's title goes into the message and not into the fixed dialog title; e.g.
        // ("login", "timeout") shows [login].err=timeout.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("系统错误").setMessage("[" + sTitle + "].err=" + err)
                .setIcon(R.drawable.ic_launcher).setPositiveButton("确定", null).create();
        dlg.show();
    }

    /**
     * Dismisses the shared progress dialog only when it exists and is showing, and ignores any
     * failure; unlike closeProgressDialog it does not post to the UI thread.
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

    /**
     * Current time as month-day hour:minute in the device time zone; a new formatter is made on
     * each call, so no formatter is shared between threads.
     */
    public String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date nowTime = new Date();
        return dateFormat.format(nowTime);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus; does
     * nothing if the input method service is not available.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

}
