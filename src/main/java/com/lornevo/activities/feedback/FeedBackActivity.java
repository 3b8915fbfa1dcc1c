/*
 * Screen that collects a feedback message and free contact text, then uploads them together with
 * the app's private log directory. The Go key on the contact field, the submit button (throttled
 * to one click per second) and the submit menu item all call submit. submit checks the length rule
 * shown by the live counter before it calls UploadModule.uploadLog. The upload callbacks drive a
 * loading dialog whose cancel disposes the request. The returned Disposable is kept in a
 * CompositeDisposable that onDestroy clears.
 */
package com.lornevo.activities.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.http.feedback.FeedbackRequest;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FeedBackActivity extends AppCompatActivity {

    private static final String TAG = "FeedBackActivity";
    private TextView mTvTextLength;
    private EditText mEtFeedbackContent;
    private EditText mEtPhone;
    private MaterialButton mBtnSubmitFeedback;

    /**
     * Static entry point; a caller needs only a Context to open this screen.
     */
    public static void startFeedBackActivity(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow finishes the screen and returns false without calling super. The
        // submit item runs submit and then falls through to super's result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;

            case R.id.submit:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fade_back_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.feedback_title);
        }
        mTvTextLength = findViewById(R.id.tv_text_length);
        mEtFeedbackContent = findViewById(R.id.et_feedback_content);
        mEtPhone = findViewById(R.id.et_phone);
        mBtnSubmitFeedback = findViewById(R.id.btn_submit_feedback);

        // Returning false leaves the editor's default action handling in place for the content
        // field.
        mEtFeedbackContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });


        //软键盘 Go 键提交
        mEtPhone.setOnEditorActionListener((v, actionId, event) -> {
            // Only IME_ACTION_GO submits. Returning false still lets the keyboard apply its
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submit();
            }
            return false;
        });

        //提交
        RxView.clicks(mBtnSubmitFeedback).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> submit());

        //输入框输入监听
        ColorStateList defaultTextColors = mEtFeedbackContent.getTextColors();
        // skipInitialValue drops the emission for text already present at subscribe time, so the
        // counter first changes on the first edit. The default ColorStateList is captured before
        // any red is applied, so it can be restored exactly.
        RxTextView.textChanges(mEtFeedbackContent).skipInitialValue()
                .subscribe(charSequence -> {
                    //实时显示输入长度 超过200字文字变红
                    int length = charSequence.length();
                    // Example: 150 characters shows "150/200".
                    mTvTextLength.setText(String.format("%d/200", length));
                    // At 201 characters the text turns red. Below that the original color is restored.
                    if (length > 200) {
                        mEtFeedbackContent.setTextColor(getResources().getColor(R.color.image_color_red));
                    } else {
                        mEtFeedbackContent.setTextColor(defaultTextColors);
                    }
                });

    }

    /**
     * Holds each upload's Disposable so onDestroy can dispose all pending uploads at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private void submit() {
        // Only 1 to 200 characters are accepted, matching the counter.
        if (TextUtils.isEmpty(mEtFeedbackContent.getText()) || mEtFeedbackContent.length() > 200) {
            Toast.makeText(this, getString(R.string.message_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // getDir returns the app-private "log" directory and creates it if needed. Its absolute
        // path is what uploadLog receives.
        File logDir = getDir("log", MODE_PRIVATE);
        String absolutePath = logDir.getAbsolutePath();
        FeedbackRequest feedbackBean = new FeedbackRequest();
        feedbackBean.setContactInfo(mEtPhone.getText().toString());
        feedbackBean.setSuggestion(mEtFeedbackContent.getText().toString());
        // On success this shows a toast, deletes log.zip in that directory and closes the screen.
        // On error it only logs and shows a toast, so the screen stays open and the user can
        // submit again.
        Disposable disposable = UploadModule.getInstance().uploadLog(absolutePath, feedbackBean, new UploadModule.UploadCallBack() {
            @Override
            public void success(Object o) {
                Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                //删除压缩包
                File zipFile = new File(logDir, "log.zip");
                // The delete result is only logged, so a missing zip gives false without
                // interrupting the flow.
                boolean delete = zipFile.delete();
                Logger.t(TAG).d("delete logfile :" + delete);
                finish();
            }

            @Override
            public void error(String message) {

                Logger.t(TAG).d("upload message:" + message);
                Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showLoading(Disposable disposable) {
                showLoadingDialog(disposable);
            }

            @Override
            public void hideLoading() {
                FeedBackActivity.this.hideLoading();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Cancelling the dialog disposes the upload if it is still running, then dismisses the dialog.
     */
    protected void showLoadingDialog(Disposable disposable) {
        ProgressDialogUtil.showLoading(FeedBackActivity.this, dialog -> {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            dialog.dismiss();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every upload added in submit.
        mCompositeDisposable.clear();
    }

    private void hideLoading() {
        ProgressDialogUtil.dismiss(FeedBackActivity.this);
    }
}
