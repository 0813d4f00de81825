package jaltezo.facebook.lite.models;

/**
 * Sources of one video as Client.getVideoDetails found them; a source not found stays null.
 */
public class VideoDetailsData {
    private String videoId;
    /**
     * The no_ratelimit sources are kept apart from hd_src and sd_src; the recommendation rows read
     * only the latter two.
     */
    private String hd_src_no_ratelimit;
    private String sd_src_no_ratelimit;
    private String hd_src;
    private String sd_src;
    private String thumbnail;
    private String duration;

    /**
     * Thumbnail and duration are not taken here; they stay null unless set afterwards.
     */
    public VideoDetailsData(String videoId, String hdSrcNoRatelimit, String sdSrcNoRatelimit, String hdSrc, String sdSrc) {
        this.videoId = videoId;
        this.hd_src_no_ratelimit = hdSrcNoRatelimit;
        this.sd_src_no_ratelimit = sdSrcNoRatelimit;
        this.hd_src = hdSrc;
        this.sd_src = sdSrc;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getSd_src() {
        return sd_src;
    }

    public String getHd_src() {
        return hd_src;
    }

    public String getHd_src_no_ratelimit() {
        return hd_src_no_ratelimit;
    }

    public String getSd_src_no_ratelimit() {
        return sd_src_no_ratelimit;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
