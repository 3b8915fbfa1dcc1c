package me.alnerix.imaging;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.alnerix.imaging.core.IMGText;

/**
 * Asks for a text to put on the picture. OK hands a non-empty text to the callback (in the
 * editor's default red) and closes; the box starts empty each time the dialog shows.
 */
public class IMGTextEditDialog extends Dialog {

    public interface Callback {
        void onText(IMGText text);
    }

    public static final int TEXT_COLOR = Color.RED;

    private final Callback mCallback;
    private EditText mEditText;

    public IMGTextEditDialog(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mEditText = new EditText(getContext());
        layout.addView(mEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button okBtn = new Button(getContext());
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> onDone());
        layout.addView(okBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mEditText.setText("");
    }

    private void onDone() {
        IMGText text = new IMGText(mEditText.getText().toString(), TEXT_COLOR);
        if (!text.isEmpty() && mCallback != null) {
            mCallback.onText(text);
        }
        dismiss();
    }
}
