package cn.com.melvonex.lxx.module.im.controller;

import cn.com.melvonex.lxx.module.im.bean.EaseEmojicon;

/**
 * The chat UI's shared settings: where big expressions (messages with em_expression_id) are looked
 * up.
 */
public class EaseUI {

    private static EaseUI instance;

    private EaseEmojiconInfoProvider emojiconInfoProvider;

    public interface EaseEmojiconInfoProvider {
        /**
         * The expression with this identity code, or null.
         */
        EaseEmojicon getEmojiconInfo(String emojiconIdentityCode);
    }

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public EaseEmojiconInfoProvider getEmojiconInfoProvider() {
        return emojiconInfoProvider;
    }

    public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }
}
