package app.quality;

import app.video.info.VideoInfo;

import p.d_2;
import p.g0.t;

public interface InfoService {

    /**
     * Sends the page url as the "url" query parameter of the info endpoint.
     */
    @p.g0.f_2("/api/info?")
    d_2<VideoInfo> getUrl(@t("url") String url);

}
