package app.feed.api;

import e.g.e.r;

import app.feed.model.ReelsMediaResponse;
import app.feed.model.TrayResponse;
import app.feed.response.FeedBundle;
import app.model.search.SearchUserResponse;
import app.model.stories.SingleUserStoriesResponse;
import app.model.stories.StoriesResponse;
import app.model.tagged.TaggedMediaResponse;
import app.model.timeline.TimelineResponse;
import app.users.response.UserListResponse;

import h.a.d_2;

import p.g0.f_2;
import p.g0.i_2;
import p.g0.t;
import p.g0.y;

/**
 *
 * This interface is to used for api call.
 */

public interface InstagramService
{
    @f_2
    d_2<r> appCallResult(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    /**
     * The raw r type leaves the response shape unmapped, for a caller to read by hand.
     */
    @f_2
    d_2<r> appGetReelsMediaResult(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    /**
     * The username is sent as the "query" query parameter, appended to the given URL.
     */
    @f_2
    d_2<SearchUserResponse> appGetSearchUserResult(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent, @t("query") String username);


    /**
     * Pass the URL from getFeedStoryConversion; a max_id in it selects the next page.
     */
    @f_2
    d_2<FeedBundle> appGetFullDetailInfoApi(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    @f_2
    d_2<UserListResponse> appGetFollowingUser(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    @f_2
    d_2<TrayResponse> appGetHighLights(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    @f_2
    d_2<TaggedMediaResponse> appGetTaggedMedia(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);

    /**
     * Pass the URL from getTimeLineConversion, which adds max_id only when one is given.
     */
    @f_2
    d_2<TimelineResponse> appGetTimelineApi(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);


    @f_2
    d_2<StoriesResponse> appGetStoriesApi(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);

    @f_2
    d_2<ReelsMediaResponse> appGetSingleUserHighlightApi(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);

    @f_2
    d_2<SingleUserStoriesResponse> appGetSingleUserStoriesApi(@y String userId, @i_2("Cookie") String cookie, @i_2("User-Agent") String user_agent);

}
