/*
 * Builds one shared Retrofit client with a lenient Gson converter and uses it to ask the backend
 * whether an app id has a pro account. A request packs a method name and a JSON string of its
 * arguments into form fields. It returns an unexecuted Call for the caller to run.
 */
package com.sellarel.pddru.web;

import com.sellarel.pddru.web.model.BaseResponseWebData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebManager {
    /**
     * Read once at class load; the system property overrides the default.
     */
    private static final String BASE_URL = System.getProperty("pddru.baseUrl", "https://api.app-backend.example");
    private static WebManager mInstance;
    private Retrofit mRetrofit;
    private final int apiVersion = 1;

    private WebManager() {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static WebManager getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (mInstance == null) {
            mInstance = new WebManager();
        }
        return mInstance;
    }

    public JSONPlaceHolderApi getJSONApi() {
        return mRetrofit.create(JSONPlaceHolderApi.class);
    }

    public Call<BaseResponseWebData> isProAccountByAppId(String appId) {

        String methodName = "isProAccountByAppId";
        Map<String, String> map = new HashMap<>();

        map.put("method", methodName);

        JSONObject subData = new JSONObject();
        try {
            subData.put("appId",appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Arguments travel as one JSON text field, for example {"appId":"x"}.
        map.put("data", subData.toString());

        System.out.println("VOKRAB: WEB: isProAccountByAppId: " + subData.toString());
        return getJSONApi().isProAccountByAppId(map);
    }

}
