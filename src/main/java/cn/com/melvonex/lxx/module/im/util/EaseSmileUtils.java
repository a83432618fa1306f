/*
 * Finds emoji codes in a text with one regular expression and lays an ImageSpan over each code it
 * can resolve. A numbered code is looked up by its index in EaseDefaultEmojiconDatas.getData(),
 * and any other bracketed code goes through a text-to-icon map built once from the same data.
 */
package cn.com.melvonex.lxx.module.im.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import cn.com.melvonex.lxx.module.im.bean.EaseDefaultEmojiconDatas;
import cn.com.melvonex.lxx.module.im.bean.EaseEmojicon;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoji codes as their pictures: "[哈哈]" … (EaseDefaultEmojiconDatas) and the older
 * "[(*:N)]" form, N being the emoji's index.
 */
public class EaseSmileUtils {

    /**
     * Group 1 holds the 1 to 3 digits of a numbered code and is null when the second alternative
     * matched. The numbered form is tried first because "[(*:12)]" would also fit the second one:
     * "(*:12)" is six characters with no brackets.
     */
    private static final Pattern CODE = Pattern.compile("\\[\\(\\*:([0-9]{1,3})\\)\\]|\\[[^\\[\\]]{1,6}\\]");
    private static Map<String, Integer> emoticons;

    /**
     * Built on first use and kept for the process, and synchronized so two threads cannot build it
     * at once. If two emojis share a text, the later one wins.
     */
    private static synchronized Map<String, Integer> emoticons() {
        if (emoticons == null) {
            emoticons = new HashMap<>();
            for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
                emoticons.put(emojicon.getEmojiText(), emojicon.getIcon());
            }
        }
        return emoticons;
    }

    /**
     * The text with an image over every emoji code it holds.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        EaseEmojicon[] data = EaseDefaultEmojiconDatas.getData();
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            Integer icon = null;
            if (m.group(1) != null) {
                int index = Integer.parseInt(m.group(1));
                // An index past the end is skipped, and at most 3 digits means parseInt cannot
                // overflow. In "a[(*:2)]b" the code takes data[2]'s icon over characters 1 to 8.
                if (index < data.length) {
                    icon = data[index].getIcon();
                }
            } else {
                icon = emoticons().get(m.group());
            }
            // An unknown code or an icon of 0 gets no span, so its text stays as typed.
            if (icon != null && icon != 0) {
                spannable.setSpan(new ImageSpan(context, icon), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
