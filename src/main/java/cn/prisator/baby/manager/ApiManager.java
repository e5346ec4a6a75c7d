/*
 * Builds one ServerApi on the first getInstance call, backed by an OkHttp client whose
 * interceptors run in the order they are added. A request first gains the Debug header, then the
 * cookies stored by LoginManager; the response then passes back through
 * ReceivedCookiesInterceptor, which stores new Set-Cookie values. Cookies therefore go from a
 * server response into LoginManager's config preferences, and from there onto later requests.
 * LoginManager.init must have run before any request, because both cookie interceptors call
 * LoginManager.getInstance.
 */
package cn.prisator.baby.manager;

import cn.prisator.baby.App;
import cn.prisator.baby.model.ServerApi;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.NetWorkUtils;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the single Retrofit client for the server; every request goes through the interceptors
 * added in the constructor. The system property baby.server, when set, replaces the server's
 * address.
 */
public class ApiManager {

    private ServerApi serverApi;

    private ApiManager() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("baby.server", "https://server.example/baby/"))
                .addConverterFactory(GsonConverterFactory.create());

        //创建okhttp
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        //添加通用的header
        Interceptor headerInterceptor = new Interceptor() {
            @NotNull
            @Override
            public Response intercept(@NotNull Chain chain) throws IOException {
                //通过添加拦截器在这里自定义请求头
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("Debug", "true")
                        .build();
                return chain.proceed(request);
            }
        };


        // Order matters: OkHttp runs application interceptors in insertion order, so the added
        // cookies sit below the Debug header, and ReceivedCookiesInterceptor is the last to see
        // the request and the first to see the response.
        httpClientBuilder
                .addInterceptor(headerInterceptor)
                .addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor());

        OkHttpClient okHttpClient = httpClientBuilder.build();
        builder.client(okHttpClient);

        // create returns a generated implementation of ServerApi whose calls all go through
        // okHttpClient; it is built once and shared through getServerApi.
        serverApi = builder.build().create(ServerApi.class);
    }

    /**
     * 60*60*24*7 = 604800 seconds, i.e. seven days of allowed staleness.
     */
    private static final int CACHE_STALE_SEC = 60 * 60 * 24 * 7;
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // When the device reports no connection, FORCE_CACHE makes OkHttp answer only from its
            // cache instead of the network.
            if (!NetWorkUtils.isConnectedByState(App.mContext)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }

            Response proceed = chain.proceed(request);
            return proceed.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SEC)
                    .removeHeader("Pragma")
                    .build();
        }
    };

    /**
     * Inner (non-static) class, so each instance needs an enclosing ApiManager, as it has in the
     * constructor.
     */
    public class AddCookiesInterceptor implements Interceptor {

        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            HashSet<String> preferences = LoginManager.getInstance().getCookie();//取出cookie
            // The set is null when no cookie was ever saved or after logout cleared the config;
            // then the request goes out unchanged.
            if(preferences!=null){
                // Each stored Set-Cookie value becomes its own Cookie header line.
                for(String cookie : preferences){
                    //使用addHeader
                    // 避免覆盖原有header
                    builder.addHeader("Cookie",cookie);
                    GDLog.e("OkHttp", "Adding Header: Cookie");
                }
            }

            return chain.proceed(builder.build());
        }
    }
    public class ReceivedCookiesInterceptor implements Interceptor {
        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request is sent first so the Set-Cookie headers of its response can be read.
            Response originalResponse = chain.proceed(chain.request());//这里获取请求返回的cookie
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                HashSet<String> cookies = new HashSet<>(originalResponse.headers("Set-Cookie"));
                GDLog.e("OkHttp", "------------------cookie   : " + cookies.size());
                // The stored set is replaced only when some header text contains "clientId"; other
                // responses leave the saved cookies as they are.
                if (cookies.toString().contains("clientId")) {
                    LoginManager.getInstance().saveCookie(cookies);
                }
            }
            return originalResponse;
        }
    }

    public static ApiManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder class: the JVM creates instance lazily and once, on the first getInstance call.
     */
    private static class Singleton {
        private static ApiManager instance = new ApiManager();
    }

    public ServerApi getServerApi() {
        return serverApi;
    }
}
