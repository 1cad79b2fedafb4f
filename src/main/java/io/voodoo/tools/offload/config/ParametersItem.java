/*
 * Gson-mapped description of one request parameter: its key, a fallback value and where
 * getQueryValue should look for the value. getQueryValue switches on the string source, read from
 * the capitalised JSON key ObtainValueFromStr, not on the int obtainValueFrom.
 */
package io.voodoo.tools.offload.config;

import com.google.gson.annotations.SerializedName;

public class ParametersItem {

    @SerializedName("paramKey")
    private String paramKey;

    @SerializedName("defaultValue")
    private String defaultValue;

    @SerializedName("filePath")
    private String filePath;

    /**
     * Used by the UnityPlayerPrefs and Prefs sources, while NativeImplementation and File go by
     * paramKey.
     */
    @SerializedName("prefsKey")
    private String prefsKey;

    @SerializedName("obtainValueFrom")
    private int obtainValueFrom;

    @SerializedName("prefsFileName")
    private String prefsFileName;

    @SerializedName("ObtainValueFromStr")
    private String obtainValueFromStr;

    @SerializedName("cancelIfValueNotFound")
    private Boolean cancelIfValueNotFound;

    public String getParamKey() {
        return paramKey;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public String getFilePath() {
        return filePath;
    }
    public String getPrefsKey() {
        return prefsKey;
    }
    public int getObtainValueFrom() {
        return obtainValueFrom;
    }
    public String getPrefsFileName() {
        return prefsFileName;
    }
    public String getObtainValueFromStr() {
        return obtainValueFromStr;
    }
    public Boolean getCancelIfValueNotFound() {
        return cancelIfValueNotFound;
    }

}
