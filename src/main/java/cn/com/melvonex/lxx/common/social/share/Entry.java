package cn.com.melvonex.lxx.common.social.share;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What to share: title, short text, longer text, app name, link and pictures. Setters return the
 * entry so it can be built in one chain; it travels to ShareActivity in the "entry" extra.
 */
public class Entry implements Serializable {
    private String title;
    private String content;
    private String contents;
    private String appname;
    private String url;
    private String imageUrl;
    private ArrayList<String> images = new ArrayList<>();

    public Entry setTitle(String title) {
        this.title = title;
        return this;
    }

    public Entry setContent(String content) {
        this.content = content;
        return this;
    }

    public Entry setContents(String contents) {
        this.contents = contents;
        return this;
    }

    public Entry setAppname(String appname) {
        this.appname = appname;
        return this;
    }

    public Entry setUrl(String url) {
        this.url = url;
        return this;
    }

    public Entry setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Entry addImage(String image) {
        images.add(image);
        return this;
    }
}
