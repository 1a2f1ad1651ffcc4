/*
 * Wraps a set of authenticated GET requests behind a singleton: getAppRetrofitInstance records the
 * caller's Activity, and each request method reads it back to get the ApiClient service and the
 * session cookie. Every request method builds its url and passes it, with the cookie and a fixed
 * user agent, to one service call. It then subscribes on the IO scheduler, observes on the main
 * thread, and relays onNext, onError and onComplete unchanged to the caller's DisposableObserver.
 * That observer is raw-typed, so callers receive each response as Object and must cast it to the
 * type the method's inner Observer names. getAppRetrofitInstance has to run before any request so
 * that the Activity reference is set.
 */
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

    /**
     * Created on the first getAppRetrofitInstance call and then returned to every later caller;
     * nothing here resets it.
     */
    private static RetrofitApiUtils instance;
    /**
     * Starts out wrapping null, so before any Activity is registered get() returns null instead of
     * throwing; each getAppRetrofitInstance call replaces the whole reference rather than changing
     * it.
     */
    private static WeakReference<Activity> contextActivity = new WeakReference<>(null);

    public static RetrofitApiUtils getAppRetrofitInstance(Activity activity) {

        if (instance == null) {
            instance = new RetrofitApiUtils();
        }

        // Runs on every call, not only the first, so the Activity passed in most recently is the
        // one the next request reads.
        contextActivity = new WeakReference<>(activity);
        return instance;
    }

    /**
     * Fetches an arbitrary url with the stored cookie and app user agent and forwards the raw JsonObject
     * result to the caller's observer. Work is subscribed on the IO scheduler and results observed on the main thread;
     * the other methods repeat this chain.
     */
    public void appCallResult(final DisposableObserver observer, String url){
        // The url and cookie are computed here, on the calling thread, while the chain is built;
        // subscribeOn only moves the subscription to the IO scheduler.
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appCallResult(
                        url,
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {

                    // The Disposable is dropped and the caller's observer never gets onSubscribe,
                    // so disposing that observer does not stop this subscription; every method
                    // below does the same.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        // Delivered on the main thread because of observeOn, so the caller's
                        // onNext may update views directly.
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Throwable is passed on unwrapped, whatever its source, and by the Rx
                        // contract onComplete does not follow it.
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        // Forwarded on the main thread after the last onNext, which ends the
                        // caller's stream.
                        observer.onComplete();
                    }
                });

    }

    /**
     * Uses the same appCallResult endpoint as above, with the url built from username, so the
     * result is also the untyped JsonObject.
     */
    public void appGetUserInfo(final DisposableObserver observer, String username){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appCallResult(
                        InstagramUrls.getUserInfoDetails(username),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        // The caller has to read this JsonObject by field name, since no response
                        // class is bound to this request.
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Following list from the maxId cursor; the url builder also takes the Activity, unlike the
     * other builders.
     */
    public void appGetFollowUsers(final DisposableObserver observer, String maxId){
        // The Activity is read three times in this chain, for the client, the url and the cookie,
        // and all three reads happen before any subscription.
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetFollowingUser(
                        InstagramUrls.getUserFollowing(contextActivity.get(), maxId),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserListResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UserListResponse response) {
                        // Arrives at the raw-typed caller observer as Object, which has to cast it
                        // back to UserListResponse.
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Searches users: the url is a fixed constant, and the query is handed to the service as its
     * own argument instead of being put into the url; results arrive as SearchUserResponse.
     */
    public void appGetSearchedResult(final DisposableObserver observer, String query){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSearchUserResult(
                        InstagramUrls.APP_USER_SEARCH,
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchUserResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SearchUserResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Timeline from the maxId cursor, delivered as TimelineResponse.
     */
    public void appGetTimeline(final DisposableObserver observer, String maxId){
        // From one page to the next only the maxId passed to the url builder changes; the cookie
        // and user agent are gathered the same way as in every other method.
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetTimelineApi(
                        InstagramUrls.getTimelineUrl(maxId),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TimelineResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TimelineResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Tagged media for userID, paged by pageID; both go to the url helper, and the reply is parsed
     * as TaggedMediaResponse.
     */
    public void appGetTaggedMedia(final DisposableObserver observer, String userID, String pageID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetTaggedMedia(
                        InstagramUrls.getAppTaggedMediaUrlForUser(userID, pageID),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaggedMediaResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TaggedMediaResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Needs both userID and maxId to build the url; the result is a FeedBundle.
     */
    public void appGetFullDetailFeed(final DisposableObserver observer, String userID, String maxId){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetFullDetailInfoApi(
                        InstagramUrls.getFullDetailInfoUrl(userID, maxId),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FeedBundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(FeedBundle response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Takes no input: the url is a fixed constant, so between calls only the cookie of the current
     * Activity can change the request; results arrive as StoriesResponse.
     */
    public void appGetStories(final DisposableObserver observer){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetStoriesApi(
                        InstagramUrls.APP_STORYUSERLIST,
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoriesResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(StoriesResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * The url is the stories prefix with userID appended directly, with no separator or encoding
     * added here, and the reply is parsed as SingleUserStoriesResponse.
     */
    public void appGetSingleUserStories(final DisposableObserver observer, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSingleUserStoriesApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleUserStoriesResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SingleUserStoriesResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Highlights for userID, with the url built by the url helper and the reply parsed as
     * TrayResponse.
     */
    public void appGetHighLights(final DisposableObserver observer, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetHighLights(
                        InstagramUrls.getUserHighlights(userID),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TrayResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TrayResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

    /**
     * Builds the same url as appGetSingleUserStories, the prefix plus userID, but calls a
     * different service method, whose reply is parsed as ReelsMediaResponse instead of
     * SingleUserStoriesResponse.
     */
    public void appGetSingleUserHighlight(final DisposableObserver observer, String userID){
        ApiClient.getInstance(contextActivity.get())
                .getService()
                .appGetSingleUserHighlightApi(
                        new StringBuilder()
                                .append(InstagramUrls.APP_USER_STORIES)
                                .append(userID)
                                .toString(),
                        InstagramUrls.getSessionCookie(contextActivity.get()),
                        InstagramUrls.APP_USERAGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReelsMediaResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ReelsMediaResponse response) {
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });

    }

}
