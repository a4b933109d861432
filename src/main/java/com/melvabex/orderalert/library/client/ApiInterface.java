/*
 * Declares the Retrofit endpoints the app calls on its backend, with every call returning a Call
 * that wraps a Response around a typed payload: Token, BaseOrder, BaseOrders, Products, Returns,
 * ShopInfo or plain String. All arguments go into the URL, as path segments or query parameters,
 * and no method sends a request body. The platform path segment and the access_token query key
 * recur across the shop endpoints. The device update endpoint is shared by five methods, each
 * sending its own set of keys.
 */
package com.melvabex.orderalert.library.client;

import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.Returns;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds an implementation of this interface at runtime, and nothing here runs a request
 * until the caller executes or enqueues the returned Call.
 */
public interface ApiInterface {

    /**
     * These are compile-time constants, so they can be used inside the annotations below and keep
     * each query key spelled identically across methods.
     */
    String ACCESS_TOKEN_PARAM = "access_token";
    String ADDING_STORE_PARAM = "adding_store";

    /**
     * The two token endpoints are kept as constants so the POST annotations below and any other
     * code can refer to the same path.
     */
    String ACCESS_TOKEN_ENDPOINT = "api/eshop/oauth/access";
    String SECRET_TOKEN_ENDPOINT = "api/eshop/oauth/secret";

    /**
     * Retrofit leaves out any query parameter whose value is null, so a caller may pass null for a
     * field it does not know.
     */
    @GET("api/eshop/auth/add-device")
    Call<Response<Token>> addDevice(
            @Query("qr_code") String qrCode,
            @Query("fcm_token") String regId,
            @Query("app_version") String appVersion,
            @Query("os") String os,
            @Query("os_version") String osVersion,
            @Query("unis") String unis,
            @Query("device") String device,
            @Query("device_name") String deviceName);

    /**
     * The Java parameter named token is sent under the query key password, and the result payload
     * is a plain String.
     */
    @GET("api/auth")
    Call<Response<String>> auth(@Query("password") String token);

    /**
     * The platform value is substituted into the path URL-encoded, and all the other arguments
     * travel as query parameters on a GET.
     */
    @GET("api/eshop/auth/{platform}/connect")
    Call<Response<Token>> connect(
            @Path("platform") String platform,
            @Query("token") String token,
            @Query("secret") String secret,
            @Query("cluster") String cluster,
            @Query("eshop_id") String eshopId,
            @Query("url") String eshopUrl,
            @Query("email") String email,
            @Query("fcm_token") String fcmToken,
            @Query("app_version") String appVersion,
            @Query("os") String os,
            @Query("os_version") String osVersion,
            @Query("unis") String unis,
            @Query("device") String device,
            @Query("device_name") String deviceName,
            @Query("language") String language);

    /**
     * The POST has no body, so the access token travels in the query string like the GET calls.
     */
    @POST(ACCESS_TOKEN_ENDPOINT)
    Call<Response<Token>> getAccessToken(@Query(ACCESS_TOKEN_PARAM) String accessToken);

    @POST(SECRET_TOKEN_ENDPOINT)
    Call<Response<Token>> getSecretToken(
            @Query("code") String code,
            @Query("token") String token);

    /**
     * Retrofit writes the boolean force_download flag as the text true or false.
     */
    @GET("api/eshop/{platform}/order/{orderId}")
    Call<Response<BaseOrder>> getOrder(
            @Path("platform") String platform,
            @Path("orderId") String orderId,
            @Query(ACCESS_TOKEN_PARAM) String accessToken,
            @Query("force_download") boolean forceDownload);

    /**
     * The updated_at bounds are passed through unchanged as strings, so their format is whatever
     * the caller builds.
     */
    @GET("api/eshop/{platform}/orders")
    Call<Response<BaseOrders>> getOrders(
            @Path("platform") String platform,
            @Query(ACCESS_TOKEN_PARAM) String accessToken,
            @Query("updated_at_min") String updatedAtMin,
            @Query("updated_at_max") String updatedAtMax,
            @Query("force_download") boolean forceDownload,
            @Query("with_returns") boolean withReturns);

    /**
     * The second path segment is bound from a parameter named orderId and fills the products path.
     */
    @GET("api/eshop/{platform}/products/{orderId}")
    Call<Response<Products>> getProducts(
            @Path("platform") String platform,
            @Path("orderId") String orderId,
            @Query(ACCESS_TOKEN_PARAM) String accessToken);

    @GET("api/eshop/{platform}/returns")
    Call<Response<Returns>> getReturns(
            @Path("platform") String platform,
            @Query(ACCESS_TOKEN_PARAM) String accessToken,
            @Query("updated_at_min") String updatedAtMin,
            @Query("updated_at_max") String updatedAtMax);

    /**
     * The Java parameter token is sent under the access_token key, together with the adding_store
     * flag.
     */
    @GET("api/eshop/{platform}/shop-info")
    Call<Response<ShopInfo>> getShopInfo(
            @Path("platform") String platform,
            @Query(ACCESS_TOKEN_PARAM) String token,
            @Query(ADDING_STORE_PARAM) boolean addingStore);

    /**
     * Five methods POST to this same endpoint, each identified by fcm_token and sending a
     * different set of fields. Because null query values are dropped, a caller can clear nothing
     * by passing null; the field is simply absent.
     */
    @POST("api/device/update")
    Call<Response<String>> updateDeviceInfo(
            @Query("fcm_token") String fcmToken,
            @Query("app_version") String appVersion,
            @Query("os_version") String osVersion,
            @Query("device_name") String deviceName);

    /**
     * The notify flags are typed as String, so the caller chooses how each setting is written.
     */
    @POST("api/device/update")
    Call<Response<String>> updateDeviceNotifications(
            @Query("fcm_token") String fcmToken,
            @Query("created_notify") String createNotify,
            @Query("updated_notify") String updateNotify,
            @Query("paid_notify") String paidNotify,
            @Query("shipped_notify") String shippedNotify,
            @Query("deleted_notify") String deletedNotify);

    /**
     * The do-not-disturb bounds are sent as strings exactly as given.
     */
    @POST("api/device/update")
    Call<Response<String>> updateDeviceDnd(
            @Query("fcm_token") String fcmToken,
            @Query("dnd_from") String dndFrom,
            @Query("dnd_to") String dndTo);

    @POST("api/device/update")
    Call<Response<String>> updateDeviceSnooze(
            @Query("fcm_token") String fcmToken,
            @Query("snooze") String snooze);

    /**
     * Unlike the device updates, logout is a GET that carries both the access token and the
     * fcm_token.
     */
    @GET("api/eshop/auth/{platform}/logout")
    Call<Response<String>> logout(@Path("platform") String platform,
                                  @Query(ACCESS_TOKEN_PARAM) String accessToken,
                                  @Query("fcm_token") String fcmToken);

    /**
     * Only fcm_token and language are sent, so this update touches just the language field.
     */
    @POST("api/device/update")
    Call<Response<String>> updateDeviceLanguage(@Query("fcm_token") String fcmToken,
                                                @Query("language") String language);
}
