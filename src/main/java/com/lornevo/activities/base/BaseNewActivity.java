package com.lornevo.activities.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import io.reactivex.disposables.Disposable;

public class BaseNewActivity extends AppCompatActivity {
    public static final String tag = "BaseNewActivity";

    private int pressState;
    private InputMethodManager mIm;

    private Disposable mSubscribe;

    protected Runtime runtime = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected Runtime getRuntime() {
        return runtime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal at the end of onDestroy, so every created activity leaves
        // appStackList when destroyed.
        AppBuffer.appStackList.add(this);//Activity of Stack operation adding

        runtime = Runtime.getInstance();

        mIm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag is set before the interceptor and storage load, so only the first activity
        // created while isNatural is false runs them.
        if (!Runtime.getInstance().isNatural()) {
            Runtime.getInstance().setNatural(true);
            if (Runtime.getInstance().getCurrentUser() != null) {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() != null");
            } else {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() is null !!!!!!!!!!!!!!!!");
            }
            DataUtil.initIntercepter();
            DataUtil.storageLoad();
        }
        // A Throwable from the subclass hook is printed and swallowed; the status bar step is then
        // skipped, but the activity stays created and on the stack.
        try {
            onActivityCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only builds whose oem_name string is exactly "dga" get a black status bar.
                if (getString(R.string.oem_name).equals("dga")) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.d(tag, "Current activity (onDestroy) = " + this + ". isNatural = " + Runtime.getInstance().isNatural());
        // A failing destroy hook is swallowed so the stack removal below still runs.
        try {
            onActivityDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppBuffer.appStackList.remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * mIm is only set in onCreate, so these helpers need the activity created first.
     */
    public void hideSoftInput(IBinder token) {
        if (token != null) {
            mIm.hideSoftInputFromWindow(token, 0);
        }
    }

    public void hideSticker() {
    }

    protected void showSoftInput(View view) {
        view.requestFocus();
        mIm.showSoftInput(view, 0);
    }

    /**
     * Bounds are strict: for an EditText at left 10 and width 100, touches at x 10 or 110 count as
     * outside. Non-EditText views always return true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //Get the input box position on the screen
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if ((event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                //Whether the click event is in the input box
                return false;
            } else {
                return true;
            }

        }
        return true;
    }

    /**
     * Lets the window extend into the display cutout (notch) area on Android P and later.
     */
    protected void applyAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item finishes the activity and still falls through to the superclass
            // handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityDestroy() {
    }


}
