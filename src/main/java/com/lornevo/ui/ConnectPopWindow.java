/*
 * A full-screen popup with a title, a state text and a cancel button. The constructor inflates the
 * layout and records the display size. showPopWindow sets the content and then resizes the shown
 * window to that size.
 */
package com.lornevo.ui;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornevo.R;

public class ConnectPopWindow extends PopupWindow {

    private int screenHeight;
    private int screenWidth;
    private TextView cTitleTv;
    private TextView cStateTv;
    private Button cCancelBtn;
    View connetView;
    View rootLayout;

    public ConnectPopWindow(Activity mContext) {
        LayoutInflater layoutInflater = mContext.getLayoutInflater();
        connetView = layoutInflater.inflate(R.layout.connect_popwindow, null);
        rootLayout = connetView.findViewById(R.id.pop_root);

        cTitleTv = (TextView) connetView.findViewById(R.id.connect_title_tv);
        cStateTv = (TextView) connetView.findViewById(R.id.connect_state_tv);
        cCancelBtn = (Button) connetView.findViewById(R.id.connect_cancel_btn);

        WindowManager manager = mContext.getWindowManager();
        Display display = manager.getDefaultDisplay();
        // These deprecated Display getters are read once here, and every later showPopWindow call
        // reuses the values.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * type is not read. A call made while the popup is already showing is ignored.
     */
    public void showPopWindow(View parentRootView,Integer type) {
        if(this.isShowing()){
            return;
        }
        this.setContentView(connetView);
        showAtLocation(parentRootView, Gravity.CENTER, 0, 0);
        // Resizes the shown window to the stored display width and height at offset 0,0.
        this.update(0, 0, screenWidth, screenHeight);
    }

    public void setTitle(String title){
        if (cTitleTv!=null){
            cTitleTv.setText(title);
        }
    }

    public void setCancelOnClickListener(View.OnClickListener  clickListener){
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if(clickListener==null){
            return;
        }
        if (cCancelBtn!=null){
            cCancelBtn.setOnClickListener(clickListener);
        }
    }

}
