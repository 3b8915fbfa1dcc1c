package com.lornevo.util;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * A notification's text is cut to its limit and its emoji are parsed into images, with the
 * process' EmojiParser (NotificationManagerCtl through NotifyUtil.mergeText).
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTextTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Runtime.getInstance().setContext(context);
    }

    @Test
    public void textIsCutThenItsEmojiParsed() {
        String smile = EmojiUtil.getEmojiList().get(0).getContent();
        String text = "hi " + smile + " and a long tail that the notification drops";
        int limit = 3 + smile.length() + 2;

        CharSequence merged = NotifyUtil.mergeText(text, limit, EmojiParser.getInstnce());

        assertEquals(text.substring(0, limit - 1), merged.toString());
        ImageSpan[] images = ((Spanned) merged).getSpans(0, merged.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(3, ((Spanned) merged).getSpanStart(images[0]));
    }
}
