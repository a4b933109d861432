package com.melvabex.orderalert.library.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;

import io.sentry.Sentry;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AApiClient {

    protected static final String TAG = "ApiClient";

    /**
     * Base URLs end with '/', which Retrofit requires of a base URL.
     */
    protected static final String DEVELOP_URL = "https://develop.service-cloud.example/api/service.example/develop/0/";
    protected static final String PRODUCTION_URL = "https://service.example/";

    public static final String VERSION_STATUS_OK = "OK";
    public static final String VERSION_STATUS_NOT_THE_LATEST = "NOT-THE-LATEST";
    public static final String VERSION_STATUS_INCOMPATIBLE = "INCOMPATIBLE";
    public static final String VERSION_STATUS_DEPRECATED = "DEPRECATED";

    private static final String API_CLIENT_NAME = "android";

    /**
     * These are written by HttpInterceptor after every response. The latest response always wins.
     */
    public static volatile String VersionStatus = VERSION_STATUS_OK;
    public static volatile String LatestVersion = "";
    public static volatile String ApiVersion = "";

    private static final int MAX_ATTEMPTS = 3;
    private static final int REQUEST_PAUSE = 200;
    private static final boolean POST_REDIRECT = true;

    /**
     * Built once. Later calls return the first instance and ignore their Retrofit argument.
     */
    private static ApiInterface apiInterface;

    private static Retrofit retrofit;

    protected static ApiInterface getBaseApiInterface(Retrofit client) {
        if (apiInterface == null) {
            apiInterface = client.create(ApiInterface.class);
        }
        return apiInterface;
    }

    /**
     * Ziska {@link Retrofit} objekt
     *
     * @return {@link Retrofit}
     */
    protected static Retrofit getBaseClient(Gson gson, String baseUrl, String apiClientVersion, String apiClientPlatform) {
        // Built once. Later calls ignore their arguments and return the first client.
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Bodies and URLs, with their access tokens, are logged only by a debuggable build.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            boolean debuggable = (AOrderAlertApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            HttpInterceptor headerInterceptor = new HttpInterceptor(apiClientVersion, apiClientPlatform);
            AccessTokenInterceptor accessTokenInterceptor = new AccessTokenInterceptor(baseUrl);
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
            builder.retryOnConnectionFailure(true);
            builder.readTimeout(30000, TimeUnit.MILLISECONDS)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS));
            // Application interceptors run in the order added. Retries inside HttpInterceptor
            // therefore pass through logging and token refresh again. Logging sees the request
            // before a refreshed token is put in.
            builder.addInterceptor(headerInterceptor);
            builder.addInterceptor(logging);
            builder.addInterceptor(accessTokenInterceptor);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(builder.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Header interceptor for HTTP requests
     */
    private static class HttpInterceptor implements Interceptor {

        private String mApiClientVersion;
        private String mApiClientPlatform;

        /**
         * Header interceptor constructor
         *
         * @param apiClientVersion  Set Api client version
         * @param apiClientPlatform Set Clietn platform
         */
        HttpInterceptor(String apiClientVersion, String apiClientPlatform) {
            mApiClientVersion = apiClientVersion;
            mApiClientPlatform = apiClientPlatform;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();

            // device_lang is appended to every request from the default locale.
            HttpUrl oldUrl = originalRequest.url();
            HttpUrl newUrl = oldUrl.newBuilder()
                    .addQueryParameter("device_lang", getDeviceLanguage())
                    .build();
            originalRequest = buildRequest(originalRequest, newUrl.url().toString());

            okhttp3.Response originalResponse = processRequest(chain, originalRequest);

            // OkHttp does not follow a 307 on its own for POST. The request is sent again to the
            // Location URL, keeping the same method and body.
            if (POST_REDIRECT && originalRequest.method().equals("POST") && originalResponse.code() == 307) {
                originalResponse.close();
                originalResponse = processRequest(chain, buildRequest(originalRequest, originalResponse.header("Location")));
            }

            // A missing status header resets VersionStatus to OK. It does not keep the previous
            // value.
            String versionStatus = originalResponse.header("X-MD-Api-Client-Status");
            if (versionStatus != null) {
                versionStatus = versionStatus.toUpperCase(Locale.ROOT);
                VersionStatus = versionStatus;
            } else {
                VersionStatus = VERSION_STATUS_OK;
            }
            // Both become null when the response lacks these headers.
            LatestVersion = originalResponse.header("X-MD-Api-Client-Latest-Version");
            ApiVersion = originalResponse.header("X-MD-Api-Version");

            return originalResponse;
        }


        // -------------------------------------------------------------------------------------------------
        // PRIVATE METHODS
        // -------------------------------------------------------------------------------------------------


        /**
         * Build request (adds headers to request and request url)
         *
         * @param request Original request
         * @param url     Original url
         *
         * @return modified Request
         */
        private okhttp3.Request buildRequest(okhttp3.Request request, String url) {
            // Using header() replaces these values, so a rebuilt request never carries duplicates.
            return request.newBuilder()
                    .header("X-MD-Api-Client", API_CLIENT_NAME)
                    .header("X-MD-Api-Client-Version", mApiClientVersion)
                    .header("X-MD-Api-Client-Platform", mApiClientPlatform)
                    .method(request.method(), request.body())
                    .url(url)
                    .build();
        }


        /**
         * Sends request, retrying on server errors and I/O failures
         *
         * @param chain   interceptor chain
         * @param request expected Request
         *
         * @return Response
         */
        private okhttp3.Response processRequest(Chain chain, Request request) throws IOException {
            // The loop allows up to MAX_ATTEMPTS + 1 sends, with REQUEST_PAUSE ms between them.
            // Any response below 500 is returned at once. After the last try, a 5xx response is
            // returned as it is.
            int attempts = 0;
            okhttp3.Response response = null;
            while (attempts <= MAX_ATTEMPTS) {
                try {
                    okhttp3.Response previous = response;
                    response = chain.proceed(request);
                    // A 5xx response that is retried is closed once a newer one has come.
                    if (previous != null) {
                        previous.close();
                    }

                    if (response.code() < 500) {
                        return response;
                    }

                    pause();
                } catch (IOException e) {
                    pause();
                    // Only an I/O failure on the try where attempts equals MAX_ATTEMPTS - 1 is
                    // rethrown, wrapped. Failures on other tries continue the loop.
                    if (attempts == MAX_ATTEMPTS - 1) {
                        throw new IOException(e);
                    }
                }
                attempts++;
            }
            return response;
        }

        /**
         * Sleep
         */
        private void pause() {
            try {
                Thread.sleep(REQUEST_PAUSE);
            } catch (InterruptedException e) {
                // The pause ends early and the interrupt is kept for the caller to see.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * vykona request a vrati jeho response data
     *
     * @param call http call
     * @param <T>  objekt, kt. ma byt v response data
     *
     * @return Response - nasrapovany retrofit response do modelu {@link Response}
     * nikdy neposiela ako {@link Response} != null, v response.success je true|false
     * popripade success + data != null, alebo success + data == null
     */
    public static <T> Response<T> executeCall(Call<Response<T>> call) {

        // Never throws. Network, parse and other failures are logged, and a Response with success
        // false is returned.
        retrofit2.Response<Response<T>> response;

        try {
            response = call.execute();
        } catch (IOException e) {
            logError(e, null);
            return new Response<>(false);
        } catch (JsonSyntaxException e) {
            logError(e, null);
            return new Response<>(false);
        } catch (Exception e) {
            logError(e, null);
            return new Response<>(false);
        }

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return getErrorBody(response);
        }
    }

    /**
     * Ak request nebol uspesny ziska hlasku z erroru
     *
     * @param response {@link retrofit2.Response}
     * @param <T>      objekt, kt. ma byt v response data
     *
     * @return response API
     */
    public static <T> Response<T> getErrorBody(retrofit2.Response<Response<T>> response) {
        // Uses the static retrofit, so getBaseClient must have run first. The raw Response type is
        // used, so data is not parsed into T.
        try {
            Converter<ResponseBody, Response> errorConverter =
                    retrofit.responseBodyConverter(Response.class, Response.class.getAnnotations());
            Response apiResponse = errorConverter.convert(response.errorBody());
            Log.e(TAG, apiResponse.toString());
            return apiResponse;
        } catch (Exception e) {
            logError(e, response);
            return new Response<>(false);
        }
    }

    /**
     * zaloguje error do sentry
     *
     * @param e                 {@link Exception} ak existuje
     * @param responseBodyError telo response
     */
    private static <T> void logError(Exception e, retrofit2.Response<Response<T>> responseBodyError) {
        EventBuilder builder = new EventBuilder()
                .withSentryInterface(new ExceptionInterface(e));
        if (responseBodyError != null) {
            builder.withMessage(responseBodyError.toString());
        }
        Sentry.capture(builder);
    }

    /**
     * vrati jazyk zariadenia
     *
     * @return jazyk
     */
    private static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // -------------------------------------------------------------------------------------------------
    // PRIVATE REST INNER CLASSES
    // -------------------------------------------------------------------------------------------------

    /**
     * Token interceptor for HTTP requests
     */
    private static class AccessTokenInterceptor implements Interceptor {

        private String mServiceUrl;

        /**
         * Access token interceptor constructor
         *
         * @param serviceUrl Base service url
         */
        AccessTokenInterceptor(String serviceUrl) {
            mServiceUrl = serviceUrl;
        }


        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            // Only requests that carry access_token are considered.
            String token = originalRequest.url().queryParameter(ApiInterface.ACCESS_TOKEN_PARAM);
            String urlWithoutQuery = originalRequest.url().toString().split("\\?")[0];
            String accessTokenUrl = mServiceUrl + ApiInterface.ACCESS_TOKEN_ENDPOINT;
            // Boolean.valueOf gives true only for "true", ignoring case. A missing parameter is
            // false.
            boolean isAddingNewStore = Boolean.valueOf(originalRequest.url().queryParameter(ApiInterface.ADDING_STORE_PARAM));

            // token je pridany tylko v ziadostiach, kde access token existuje
            if (token != null && !urlWithoutQuery.equals(accessTokenUrl) && !isAddingNewStore) {
                Context context = AOrderAlertApplication.getInstance().getApplicationContext();

                if (context != null) {
                    Store currentStore = StoreManager.get().getCurrentStore(context);

                    // refresh the access token of the current store when it is due
                    if (currentStore != null &&
                            StoreManager.get().isTimeToRefreshAccessToken(currentStore)) {
                        Log.d(TAG, "Time to refresh access token, Expired: " + StoreManager.get().accessTokenExpired(currentStore, 0));

                        // This runs synchronously on the intercepting thread. An IOException here
                        // propagates out of intercept.
                        retrofit2.Response<Response<Token>> response = AOrderAlertApplication.getInstance()
                                .getApiInterface()
                                .getAccessToken(currentStore.getSecretToken().accessToken)
                                .execute();


                        // If the refresh fails or reports no success, the original request goes on
                        // with its old token.
                        if (response.isSuccessful()) {
                            Response<Token> tokenResponse = response.body();

                            if (tokenResponse != null && tokenResponse.success) {
                                Token accessToken = tokenResponse.data;
                                // The new token is saved to the store before the request is
                                // rewritten, so later requests read the new token.
                                currentStore.setAccessToken(accessToken);
                                StoreManager.get().updateStore(context, currentStore);
                                originalRequest = modifyRequest(originalRequest, accessToken);
                            }
                        }
                    }
                }
            }
            return chain.proceed(originalRequest);
        }


        // -------------------------------------------------------------------------------------------------
        // PRIVATE METHODS
        // -------------------------------------------------------------------------------------------------


        /**
         * Replaces the access_token query parameter of the request url
         *
         * @param request Original request
         * @param token   New access token
         *
         * @return modified Request
         */
        private okhttp3.Request modifyRequest(okhttp3.Request request, Token token) {
            // setQueryParameter replaces every existing access_token value.
            HttpUrl url = request.url().newBuilder()
                    .setQueryParameter(ApiInterface.ACCESS_TOKEN_PARAM, token.accessToken)
                    .build();

            return request.newBuilder()
                    .url(url)
                    .build();
        }

    }
}
