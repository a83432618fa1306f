package cn.com.melvonex.lxx.module.personal.personalshare;

import java.io.Serializable;

/**
 * 分享信息: the QR code image, the page it leads to and the logo shown with a share.
 */
public class ShareBean implements Serializable {

    private String code;
    private String url;
    private String logo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
