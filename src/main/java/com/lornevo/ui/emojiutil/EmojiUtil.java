package com.lornevo.ui.emojiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.lornevo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's emoji. A message carries an emoji as its Unicode character, so every client reads it;
 * on screen the app draws each one known here with its own image, sized to the text.
 */
public class EmojiUtil {

    private static final String[] EMOJI_TEXTS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE18", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21",
            "\uD83D\uDE2E", "\uD83D\uDE34", "\uD83E\uDD14", "\uD83D\uDC4D", "\uD83D\uDC4E",
            "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83C\uDF39", "\uD83C\uDF89"
    };

    private static final int[] EMOJI_IMAGES = {
            R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04, R.drawable.emoji_05,
            R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09, R.drawable.emoji_10,
            R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
            R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20
    };

    /** Size of an emoji where the caller gives none, in sp. */
    private static final int DEFAULT_SIZE_SP = 18;

    private static List<Emoji> sEmojiList;

    /**
     * Every emoji in keyboard order; id is the index into the table.
     */
    public static synchronized List<Emoji> getEmojiList() {
        if (sEmojiList == null) {
            List<Emoji> list = new ArrayList<>(EMOJI_TEXTS.length);
            for (int i = 0; i < EMOJI_TEXTS.length; i++) {
                list.add(new Emoji(i, EMOJI_TEXTS[i]));
            }
            sEmojiList = Collections.unmodifiableList(list);
        }
        return sEmojiList;
    }

    /**
     * The drawable of the emoji with this id.
     */
    public static int getEmojiImage(int id) {
        return EMOJI_IMAGES[id];
    }

    public static CharSequence handlerEmojiText(CharSequence text, Context context) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        return handlerEmojiText(text, context, size);
    }

    /**
     * A copy of text in which each known emoji is drawn with its image, size pixels square. The
     * characters stay as they are, so offsets into text stay valid and the spans it carries are
     * kept.
     */
    public static CharSequence handlerEmojiText(CharSequence text, Context context, int size) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String plain = text.toString();
        for (int id = 0; id < EMOJI_TEXTS.length; id++) {
            String emoji = EMOJI_TEXTS[id];
            int start = plain.indexOf(emoji);
            while (start >= 0) {
                Drawable drawable = ContextCompat.getDrawable(context, EMOJI_IMAGES[id]);
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
                            start + emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = plain.indexOf(emoji, start + emoji.length());
            }
        }
        return builder;
    }

    /**
     * The text without spans, for places that draw no images, such as a notification: the emoji
     * show there as the system draws their characters.
     */
    public static CharSequence handlerEmojiTextEn(CharSequence text, Context context) {
        return text == null ? null : text.toString();
    }
}
