/*
 * Retrofit interface whose methods are all GET requests with query parameters, resolved against
 * the base URL the service was built with. The player_api.php methods take the account's username
 * and password; the api.php methods take an action together with device, package or reseller
 * fields. Each method returns a Call, so the caller chooses between blocking execute, as prefetch
 * does, and enqueue. The caller passes the action value, which lets one method serve several
 * lists.
 */
package app.internal;

import com.google.gson.JsonObject;
import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The panel's player_api.php and the app backend's api.php, relative to the service's base URL. */
public interface ApiService {

    /**
     * The only method here without an action parameter.
     */
    @GET("player_api.php")
    Call<JsonObject> login(@Query("username") String username, @Query("password") String password);

    /**
     * Details of one movie, selected by vod_id.
     */
    @GET("player_api.php")
    Call<JsonObject> getVodInfo(@Query("username") String username, @Query("password") String password,
                                @Query("action") String action, @Query("vod_id") int vodId);

    /**
     * Details of one series by series_id; its answer is what ActivityCallback.seriesInfo reads.
     */
    @GET("player_api.php")
    Call<JsonObject> getSeriesInfo(@Query("username") String username, @Query("password") String password,
                                   @Query("action") String action, @Query("series_id") int seriesId);

    @GET("player_api.php")
    Call<List<Category>> getSeriesCategories(@Query("username") String username, @Query("password") String password,
                                             @Query("action") String action);

    /**
     * One signature for every category list; prefetch calls it with the live, VOD and series
     * actions.
     */
    @GET("player_api.php")
    Call<List<Category>> getCategories(@Query("username") String username, @Query("password") String password,
                                       @Query("action") String action);

    @GET("player_api.php")
    Call<List<LiveStream>> getLiveStreams(@Query("username") String username, @Query("password") String password,
                                          @Query("action") String action);

    @GET("player_api.php")
    Call<List<VodStream>> getVodStreams(@Query("username") String username, @Query("password") String password,
                                        @Query("action") String action);

    /**
     * A null categoryId is left out of the query, and fetchSeries relies on that to request all
     * series.
     */
    @GET("player_api.php")
    Call<List<SeriesStream>> getSeries(@Query("username") String username, @Query("password") String password,
                                       @Query("action") String action, @Query("category_id") String categoryId);

    /**
     * limit is nullable, and getEpg passes null so no limit is sent.
     */
    @GET("player_api.php")
    Call<JsonObject> getShortEpg(@Query("username") String username, @Query("password") String password,
                                 @Query("action") String action, @Query("stream_id") int streamId,
                                 @Query("limit") Integer limit);

    /**
     * Asks the backend for feedback entries by device id.
     */
    @GET("api.php")
    Call<JsonObject> getResolvedFeedbacks(@Query("action") String action, @Query("device_id") String deviceId);

    /**
     * episodeId and episodeName may be null; Retrofit then omits them, as for movie reports.
     */
    @GET("api.php")
    Call<JsonObject> sendFeedback(@Query("action") String action, @Query("device_id") String deviceId,
                                  @Query("type") String type, @Query("item_id") int itemId, @Query("item_name") String itemName,
                                  @Query("episode_id") String episodeId, @Query("episode_name") String episodeName);

    /**
     * resellerCode is an Integer, so a null code is left out of the query.
     */
    @GET("api.php")
    Call<JsonObject> register(@Query("action") String action, @Query("reseller_code") Integer resellerCode,
                              @Query("package_name") String packageName, @Query("device_id") String deviceId);

    /**
     * Carries the MAC; the answer is read by applyStartup and by the login kind 2 callback.
     */
    @GET("api.php")
    Call<JsonObject> startup(@Query("action") String action, @Query("reseller_code") Integer resellerCode,
                             @Query("package_name") String packageName, @Query("mac") String mac);

    /**
     * The same fields as startup, with mac placed first.
     */
    @GET("api.php")
    Call<JsonObject> macAuth(@Query("action") String action, @Query("mac") String mac,
                             @Query("reseller_code") Integer resellerCode, @Query("package_name") String packageName);

    @GET("api.php")
    Call<JsonObject> getPrefs(@Query("action") String action, @Query("device_id") String deviceId);

    @GET("api.php")
    Call<JsonObject> checkVersion(@Query("action") String action, @Query("version_name") String versionName,
                                  @Query("package_name") String packageName, @Query("device_id") String deviceId);

    /**
     * Asks the backend for the block status by device id.
     */
    @GET("api.php")
    Call<JsonObject> blockStatus(@Query("action") String action, @Query("device_id") String deviceId);

    /**
     * page is a primitive int, so it is always sent.
     */
    @GET("api.php")
    Call<JsonObject> getGames(@Query("action") String action, @Query("device_id") String deviceId,
                              @Query("platform") String platform, @Query("page") int page);
}
