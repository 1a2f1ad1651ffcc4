package app.video.network;

import app.model.ApiResponse;

import p.d_2;
import p.g0.f_2;
import p.g0.t;

/**
 * The request url is sent as the "url" query parameter of api.php.
 */
public interface VideoDetailsService {
    @f_2("api.php")
    d_2<ApiResponse> getVideoDetails(@t("url") String url);
}
