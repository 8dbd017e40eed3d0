/*
 * Builds Retrofit instances with a lenient Gson converter and an OkHttp client with fixed
 * timeouts. Each call creates a new Gson and a new client, so no two Retrofit instances share
 * them.
 */
package app.music;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory {

    public static final RetrofitFactory INSTANCE = new RetrofitFactory();

    private RetrofitFactory() {
    }

    private OkHttpClient createHttpClient() {
        // A connect attempt fails after 10 s; reads may wait up to 60 s and writes up to 15 s.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public final Retrofit createRetrofit(String baseUrl) {
        // Lazily parsed numbers keep JSON numbers in their text form instead of forcing them to
        // Double, and serializeNulls writes null fields out.
        Gson gson = new GsonBuilder()
                .setStrictness(Strictness.LENIENT)
                .serializeNulls()
                .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
                .setNumberToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
                .create();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(gson)).client(createHttpClient()).build();
        return retrofit;
    }
}
