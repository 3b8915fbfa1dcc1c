package com.lornevo.ui.emojiutil;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Message text is shown with each known emoji drawn as its image, the text itself unchanged, so
 * mention offsets and highlights stay where they were.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyKnownEmojiGetsItsImageAndOtherSpansStay() {
        String thumb = EmojiUtil.getEmojiList().get(13).getContent();
        String smile = EmojiUtil.getEmojiList().get(0).getContent();
        String text = "@Ann " + thumb + " ok " + thumb + smile;
        SpannableString source = new SpannableString(text);
        source.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence shown = EmojiUtil.handlerEmojiText(source, context, 30);

        assertEquals(text, shown.toString());
        Spanned spanned = (Spanned) shown;
        ImageSpan[] images = spanned.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(3, images.length);
        int firstThumb = text.indexOf(thumb);
        ImageSpan[] atFirst = spanned.getSpans(firstThumb, firstThumb + thumb.length(), ImageSpan.class);
        assertEquals(1, atFirst.length);
        assertEquals(firstThumb, spanned.getSpanStart(atFirst[0]));
        assertEquals(firstThumb + thumb.length(), spanned.getSpanEnd(atFirst[0]));
        assertEquals(30, atFirst[0].getDrawable().getBounds().width());
        assertEquals(1, spanned.getSpans(0, 4, ForegroundColorSpan.class).length);
        // The caller's text is left as it was.
        assertEquals(0, source.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void textWithoutEmojiGetsNoImageAndNotificationTextIsPlain() {
        CharSequence shown = EmojiUtil.handlerEmojiText("plain text", context, 30);
        assertEquals(0, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

        String smile = EmojiUtil.getEmojiList().get(0).getContent();
        CharSequence withImage = EmojiUtil.handlerEmojiText("hi " + smile, context);
        CharSequence forNotification = EmojiUtil.handlerEmojiTextEn(withImage, context);
        assertEquals("hi " + smile, forNotification.toString());
        assertFalse(forNotification instanceof Spanned);
    }
}
