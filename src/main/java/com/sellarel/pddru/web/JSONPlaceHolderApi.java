/*
 * Retrofit endpoint that posts a map of form fields and parses the reply.
 */
package com.sellarel.pddru.web;

import com.sellarel.pddru.web.model.BaseResponseWebData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface JSONPlaceHolderApi {
    /**
     * The "." path resolves against the base URL.
     */
    @POST(".")
    @FormUrlEncoded
    Call<BaseResponseWebData> isProAccountByAppId(
            @FieldMap Map<String, String> fields
    );
}
