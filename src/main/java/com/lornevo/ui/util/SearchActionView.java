package com.lornevo.ui.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

/**
 * Search bar: a one-line text field with the keyboard's search action, a clear icon shown while
 * there is text, and a search button. Emptying the text tells the SearchActionListener.
 */
public class SearchActionView extends LinearLayout {

    private EditText mEditText;
    private ImageView mClearIv;
    private TextView mSearchBtn;
    private SearchActionListener mSearchActionListener;

    public SearchActionView(Context context) {
        this(context, null);
    }

    public SearchActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The field is a direct child, so getFocusedChild() returns it for the soft keyboard.
        LayoutInflater.from(context).inflate(R.layout.search_action_view, this, true);
        mEditText = (EditText) findViewById(R.id.search_action_et);
        mClearIv = (ImageView) findViewById(R.id.search_action_clear);
        mSearchBtn = (TextView) findViewById(R.id.search_action_btn);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mClearIv.setVisibility(GONE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                mClearIv.setVisibility(empty ? GONE : VISIBLE);
                if (empty && mSearchActionListener != null) {
                    mSearchActionListener.onTextClearn();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mEditText.requestFocus();
    }

    public void setSearchActionListener(SearchActionListener listener) {
        mSearchActionListener = listener;
    }

    public void setSearchBtnOnClickListener(View.OnClickListener l) {
        mSearchBtn.setOnClickListener(l);
    }

    public void setTextCancelOnClickListener(View.OnClickListener l) {
        mClearIv.setOnClickListener(l);
    }

    public void setSoftKeyBoardOnClickListener(TextView.OnEditorActionListener l) {
        mEditText.setOnEditorActionListener(l);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    public void setEditText(String text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
