package app.feed.api;

import android.app.Activity;

import e.g.e.r;
import app.stories.response.StoriesResponse;
import app.feed.response.FeedBundle;
import app.feed.model.TrayResponse;
import app.feed.model.ReelsMediaResponse;
import app.users.search.SearchUserResponse;
import app.stories.response.SingleUserStoriesResponse;
import app.feed.tagged.TaggedMediaResponse;
import app.timeline.response.TimelineResponse;
import app.users.response.UserListResponse;

import h.a.f_2;

/**
 * Singleton holding the last Activity passed to getAppRetrofitInstance; every request method reads
 * that static Activity for the client and cookie, so calls made after another screen fetches the
 * instance use that newer Activity.
 */
public class RetrofitApiUtils {

    private static RetrofitApiUtils instance;
    private static Activity contextActivity;

    /**
     * Creates the shared instance on first use, but overwrites the stored Activity on every call,
     * including when the instance already exists.
     */
    public static RetrofitApiUtils getAppRetrofitInstance(Activity mcontext) {

        if (instance == null) {
            instance = new RetrofitApiUtils();
        }

        // Must happen before any app* call; with a null Activity, ApiClient and the cookie lookup
        // receive null.
        contextActivity = mcontext;
        return instance;
    }

    /**
     * Fetches an arbitrary url with the stored cookie and app user agent and forwards the raw r
     * result to the caller's observer. Work is scheduled with .d and results delivered with .a;
     * the other methods repeat this chain.
     */
    public void appCallResult(final h.a.n.a _utilsObserver, String url){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appCallResult(
                        url,
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<r>() {

                    // The subscription handle is dropped, so the caller has no way to cancel the
                    // request through this wrapper.
                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(r appHomeFeedResponse) {
                        // Each callback only relays to the caller's observer; no mapping or retry
                        // happens here.
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse errors reach the caller unchanged; nothing is logged
                        // or swallowed.
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Uses the same appCallResult endpoint as above, with the url built from userID, so the result
     * is also the untyped r.
     */
    public void appGetUserInfo(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appCallResult(
                        InstagramUrls.getUserInfoDetails(userID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<r>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(r appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Following list for userID; the url builder also takes the Activity, unlike the other
     * builders.
     */
    public void appGetFollowUsers(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetFollowingUser(
                        InstagramUrls.getUserFollowing(contextActivity, userID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<UserListResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(UserListResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * The query is passed as a separate argument to the service, not embedded in the fixed search
     * url.
     */
    public void appGetSearchedResult(final h.a.n.a _utilsObserver, String query){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetSearchUserResult(
                        InstagramUrls.APP_USER_SEARCH,
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT, query)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<SearchUserResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(SearchUserResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Timeline for userID, delivered as TimelineResponse.
     */
    public void appGetTimeline(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetTimelineApi(
                        InstagramUrls.getTimeLineConversion(userID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<TimelineResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(TimelineResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * pageID is passed to the url builder with userID, so callers page through tagged media by
     * sending the next pageID.
     */
    public void appGetTaggedMedia(final h.a.n.a _utilsObserver, String userID, String pageID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetTaggedMedia(
                        InstagramUrls.getAppTaggedMediaUrlForUser(userID, pageID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<TaggedMediaResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(TaggedMediaResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Needs both userID and mediaID to build the url; the result is a FeedBundle.
     */
    public void appGetFullDetailFeed(final h.a.n.a _utilsObserver, String userID, String mediaID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetFullDetailInfoApi(
                        InstagramUrls.getFeedStoryConversion(userID, mediaID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<FeedBundle>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(FeedBundle appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Fixed story list url with no parameters; depends only on the stored cookie.
     */
    public void appGetStories(final h.a.n.a _utilsObserver){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetStoriesApi(
                        InstagramUrls.APP_STORYUSERLIST,
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<StoriesResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(StoriesResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * The url is APP_USER_STORIES with userID appended directly, with no separator or encoding
     * added here.
     */
    public void appGetSingleUserStories(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetSingleUserStoriesApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<SingleUserStoriesResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(SingleUserStoriesResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Highlights tray for userID, delivered as TrayResponse.
     */
    public void appGetHighLights(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetHighLights(
                        InstagramUrls.getUserHighlights(userID),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<TrayResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(TrayResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

    /**
     * Builds the same APP_USER_STORIES + userID url as appGetSingleUserStories but calls a
     * different service method, which yields ReelsMediaResponse.
     */
    public void appGetSingleUserHighlight(final h.a.n.a _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity)
                .getService()
                .appGetSingleUserHighlightApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSpecificCookie(contextActivity),
                        InstagramUrls.APP_USERAGENT)
                .d(h.a.p.a.b)
                .a(h.a.i.a.a.a())
                .b(new f_2<ReelsMediaResponse>() {

                    @Override
                    public void onSubscribe(h.a.j.b_2 d) {
                    }

                    @Override
                    public void onNext(ReelsMediaResponse appHomeFeedResponse) {
                        _utilsObserver.onNext(appHomeFeedResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _utilsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        _utilsObserver.onComplete();
                    }
                });

    }

}
