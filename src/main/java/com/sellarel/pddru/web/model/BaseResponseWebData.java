/*
 * Holds the backend's reply, mapping its upper-case ERROR and RESULT JSON keys to strings.
 */
package com.sellarel.pddru.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponseWebData {
    /**
     * Gson leaves either field null when its key is absent.
     */
    @SerializedName("ERROR")
    @Expose
    private String error;
    @SerializedName("RESULT")
    @Expose
    private String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

}
