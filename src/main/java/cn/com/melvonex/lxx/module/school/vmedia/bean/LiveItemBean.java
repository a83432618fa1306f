package cn.com.melvonex.lxx.module.school.vmedia.bean;

/**
 * One live broadcast of LISTLIVE: liveStatus 1 not started, 2 live, 3 over; playUrl is the path of
 * its play page under BASE_URL.
 */
public class LiveItemBean {
    private String name;
    private String coverImg;
    private int liveStatus;
    private String startTime;
    private String endTime;
    private String playUrl;

    public String getName() {
        return name;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
