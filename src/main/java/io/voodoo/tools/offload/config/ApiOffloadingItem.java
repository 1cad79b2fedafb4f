/*
 * Gson-mapped configuration for one offloaded API call, filled from the JSON keys named in the
 * SerializedName annotations, holding data only and exposing it through getters.
 * OffloadApiQueryHandler consumes url together with urlParameters through makeUrl, and parameters
 * through makeQuery. It passes the override file name and its two flags to
 * getQueryFromJsonOverride.
 */
package io.voodoo.tools.offload.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiOffloadingItem {

    @SerializedName("url")
    private String url;

    @SerializedName("outputPath")
    private String outputPath;

    @SerializedName("parameters")
    private List<ParametersItem> parameters;

    @SerializedName("urlParameters")
    private List<ParametersItem> urlParameters;

    @SerializedName("name")
    private String name;

    /**
     * Holds only a file name, which getQueryFromJsonOverride resolves inside the app's external
     * files directory.
     */
    @SerializedName("overrideParamWithJsonFileName")
    private String overrideParamWithJsonFileName;

    /**
     * Boolean wrappers stay null when their key is missing from the JSON, and unboxing a null one
     * into a primitive boolean, as getQueryFromJsonOverride takes, throws NullPointerException.
     */
    @SerializedName("sendStatusToAnalytics")
    private Boolean sendStatusToAnalytics;

    @SerializedName("cancelIfJsonOverrideFileNotFound")
    private Boolean cancelIfJsonOverrideFileNotFound;

    @SerializedName("deleteJsonOverrideFileAfterUsage")
    private Boolean deleteJsonOverrideFileAfterUsage;

    @SerializedName("overrideUrlUsingUnityPrefsWithKey")
    private String overrideUrlUsingUnityPrefsWithKey;

    @SerializedName("jsonOffloadingFieldToIncrement")
    private ArrayList<String> jsonOffloadingFieldToIncrement;


    public String getOutputPath() {
        return outputPath;
    }

    public String getName() {
        return name;
    }

    public List<ParametersItem> getParameters() {
        return parameters;
    }

    public String getUrl() {
        return url;
    }

    public String getOverrideParamWithJsonFileName() {
        return overrideParamWithJsonFileName;
    }

    public Boolean getSendStatusToAnalytics() {
        return sendStatusToAnalytics;
    }

    public Boolean getCancelIfJsonOverrideFileNotFound() {
        return cancelIfJsonOverrideFileNotFound;
    }

    public Boolean getDeleteJsonOverrideFileAfterUsage() {
        return deleteJsonOverrideFileAfterUsage;
    }

    public List<ParametersItem> getUrlParameters() {
        return urlParameters;
    }

    public String getOverrideUrlUsingUnityPrefsWithKey() {
        return overrideUrlUsingUnityPrefsWithKey;
    }

    public ArrayList<String> getJsonOffloadingFieldToIncrement() {
        return jsonOffloadingFieldToIncrement;
    }
}
