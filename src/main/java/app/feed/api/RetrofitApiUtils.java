package app.feed.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import app.model.stories.StoriesResponse;
import app.feed.response.FeedBundle;
import app.feed.model.TrayResponse;
import app.feed.model.ReelsMediaResponse;
import app.model.search.SearchUserResponse;
import app.model.stories.SingleUserStoriesResponse;
import app.model.tagged.TaggedMediaResponse;
import app.model.timeline.TimelineResponse;
import app.users.response.UserListResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Singleton holding a weak reference to the last Activity passed to getAppRetrofitInstance, so a
 * destroyed screen is not kept alive; every request method reads that Activity for the client and
 * cookie, so calls made after another screen fetches the instance use that newer Activity.
 */
public class RetrofitApiUtils {

    private static RetrofitApiUtils instance;
    private static WeakReference<Activity> contextActivity = new WeakReference<>(null);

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
        contextActivity = new WeakReference<>(mcontext);
        return instance;
    }

    /**
     * Fetches an arbitrary url with the stored cookie and app user agent and forwards the raw JsonObject
     * result to the caller's observer. Work is subscribed on the IO scheduler and results observed on the main thread;
     * the other methods repeat this chain.
     */
    public void appCallResult(final DisposableObserver _utilsObserver, String url){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appCallResult(
                        url,
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {

                    // The subscription handle is dropped, so the caller has no way to cancel the
                    // request through this wrapper.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject appHomeFeedResponse) {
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
     * is also the untyped JsonObject.
     */
    public void appGetUserInfo(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appCallResult(
                        InstagramUrls.getUserInfoDetails(userID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject appHomeFeedResponse) {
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
    public void appGetFollowUsers(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetFollowingUser(
                        InstagramUrls.getUserFollowing(contextActivity.get(), userID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserListResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetSearchedResult(final DisposableObserver _utilsObserver, String query){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSearchUserResult(
                        InstagramUrls.APP_USER_SEARCH,
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchUserResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetTimeline(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetTimelineApi(
                        InstagramUrls.getTimeLineConversion(userID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TimelineResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetTaggedMedia(final DisposableObserver _utilsObserver, String userID, String pageID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetTaggedMedia(
                        InstagramUrls.getAppTaggedMediaUrlForUser(userID, pageID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaggedMediaResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetFullDetailFeed(final DisposableObserver _utilsObserver, String userID, String mediaID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetFullDetailInfoApi(
                        InstagramUrls.getFeedStoryConversion(userID, mediaID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FeedBundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetStories(final DisposableObserver _utilsObserver){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetStoriesApi(
                        InstagramUrls.APP_STORYUSERLIST,
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoriesResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetSingleUserStories(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSingleUserStoriesApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleUserStoriesResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetHighLights(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetHighLights(
                        InstagramUrls.getUserHighlights(userID),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TrayResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
    public void appGetSingleUserHighlight(final DisposableObserver _utilsObserver, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSingleUserHighlightApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSpecificCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReelsMediaResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
