/*
 * A link-aware text view built on QMUILinkTextView. It exposes a TouchError holder that pairs a
 * motion action with an exception. It also carries private helpers for justified drawing, which
 * spread a line's leftover width evenly between its characters. onDraw delegates entirely to the
 * parent.
 */
package com.lornevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

public class AcuTextView extends QMUILinkTextView {
    public AcuTextView(Context context) {
        super(context);
    }

    public AcuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchError getTouchError() {
        return touchError;
    }

    /**
     * Starts as null, and getTouchError returns it as it is.
     */
    private TouchError touchError = null;

    public static  class TouchError {
        int motionAction;
        Exception e;

        public int getMotionAction() {
            return motionAction;
        }

        public void setMotionAction(int motionAction) {
            this.motionAction = motionAction;
        }

        public Exception getE() {
            return e;
        }

        public void setE(Exception e) {
            this.e = e;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private static final String TAG = "AcuTextView";

    private TextPaint mPaint;

    private int mViewWidth;

    private int mLineY;

    /**
     * A line is stretched only if it is non-empty and does not end in a newline. This lets the
     * last line of a paragraph keep its natural spacing.
     */
    private boolean needScale(String line) {
        if (line == null || line.length() == 0) {
            return false;
        } else {
            return line.charAt(line.length() - 1) != '\n';
        }
    }


    /**
     * Draws the line one character at a time at baseline mLineY and adds the same extra gap after
     * each character. For example, mViewWidth 300, lineWidth 270 and 11 characters give 10 gaps
     * and 3 px extra per character.
     */
    private void drawScaledText(Canvas canvas, int lineStart, String line, float lineWidth) {
        float x = 0;
        // 	 如果当前是段落的第一行，那么需要缩进
        boolean firstLine = isFirstLineOfParagraph(lineStart, line);

        if (firstLine) {
            // 首先绘制出段落空格
            String blank = "  ";
            canvas.drawText(blank, x, mLineY, getPaint());

            // 得到这个空格的宽度之后，将其填加到x上面去，同时，line的实际内容部分应该去掉段落空格
            x += StaticLayout.getDesiredWidth(blank, getPaint());
            line = line.substring(3);
        }

        // 空格字数应该在减一之后在计算
        int gaps = line.length() - 1;

        // 下面的代码是处理段落前的空格
        int start = 0;
        // 12288 is the full-width space U+3000. A line that starts with two of them has both drawn
        // as one unit, and the per-character loop then starts after them.
        if (line.length() > 2 && line.charAt(0) == 12288 && line.charAt(1) == 12288) { // 全角空格
            String bkSpace =line.substring(0, 2);
            float oldBlankWidth = StaticLayout.getDesiredWidth(bkSpace, getPaint());
            // 绘制缩进
            canvas.drawText(bkSpace, x, mLineY, getPaint());
            // 重新计算x的位置
            x += oldBlankWidth;
            start = 2;
        }

        // 每一个空格的宽度
        float eachBlank = (mViewWidth - lineWidth) / gaps;
        for (int i = start; i < line.length(); i++) {
            String curChar = String.valueOf(line.charAt(i));
            float curCharWidth = StaticLayout.getDesiredWidth(curChar, getPaint());
            canvas.drawText(curChar, x, mLineY, getPaint());
            // x坐标
            x += (curCharWidth + eachBlank);
        }
    }


    /**
     * lineStart is not consulted, so the test is purely textual: the line must be longer than
     * three characters and start with two ASCII spaces.
     */
    private boolean isFirstLineOfParagraph(int lineStart, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }
}
