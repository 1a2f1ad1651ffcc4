package app.feed.api;

import com.google.gson.JsonObject;

import app.feed.model.ReelsMediaResponse;
import app.feed.model.TrayResponse;
import app.feed.response.FeedBundle;
import app.model.search.SearchUserResponse;
import app.model.stories.SingleUserStoriesResponse;
import app.model.stories.StoriesResponse;
import app.model.tagged.TaggedMediaResponse;
import app.model.timeline.TimelineResponse;
import app.users.response.UserListResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 *
 * This interface is to used for api call.
 */

public interface InstagramService
{
    @GET
    Observable<JsonObject> appCallResult(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    /**
     * The raw JsonObject type leaves the response shape unmapped, for a caller to read by hand.
     */
    @GET
    Observable<JsonObject> appGetReelsMediaResult(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    /**
     * The username is sent as the "query" query parameter, appended to the given URL.
     */
    @GET
    Observable<SearchUserResponse> appGetSearchUserResult(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent, @Query("query") String username);


    /**
     * Pass the URL from getFullDetailInfoUrl; a max_id in it selects the next page.
     */
    @GET
    Observable<FeedBundle> appGetFullDetailInfoApi(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    @GET
    Observable<UserListResponse> appGetFollowingUser(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    @GET
    Observable<TrayResponse> appGetHighLights(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    @GET
    Observable<TaggedMediaResponse> appGetTaggedMedia(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);

    /**
     * Pass the URL from getTimelineUrl, which adds max_id only when one is given.
     */
    @GET
    Observable<TimelineResponse> appGetTimelineApi(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);


    @GET
    Observable<StoriesResponse> appGetStoriesApi(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);

    @GET
    Observable<ReelsMediaResponse> appGetSingleUserHighlightApi(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);

    @GET
    Observable<SingleUserStoriesResponse> appGetSingleUserStoriesApi(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String user_agent);

}
