/*
 * Builds the query string and URL for an offloaded API request from a list of ParametersItem
 * configs. Every value goes through getQueryValue, which resolves it from its configured source
 * (device data, the default, Unity player prefs or a named prefs file) and URL-encodes it. It
 * throws CancelApiOffloadingException when a required value is missing. makeQuery joins the values
 * in list order and makeUrl fills numbered placeholders. getQueryFromJsonOverride instead lets a
 * JSON file in the app's external files directory supply the query, with config parameters filling
 * only the keys the file lacks.
 */
package io.voodoo.tools.offload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.voodoo.tools.idfa.IdfaHelper;
import io.voodoo.tools.offload.config.ParametersItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OffloadApiQueryHandler {

    /**
     * Defaults to true until OffloadingLifecycleHandler stores false under the same file and key,
     * so a fresh install counts as being in its first session.
     */
    private boolean isFirstSession(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "first-session", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isFirstSession", true);
    }

    /**
     * A missing file cancels only when the flag is set and the first session is over. During the
     * first session it falls back to a normal query. A cancellation is passed on; any other
     * exception while reading or building returns null.
     */
    public OffloadJsonQueryResult getQueryFromJsonOverride(boolean cancelIfJsonOverrideFileNotFound, boolean deleteJsonOverrideFileAfterUsage, String jsonOverrideFileName, List<ParametersItem> parameters, Context context) throws CancelApiOffloadingException {
        File externalFilesDir = context.getExternalFilesDir(null);
        File paramFile = new File(externalFilesDir, jsonOverrideFileName);

        StringBuilder paramJson = new StringBuilder();

        if (!paramFile.exists() && cancelIfJsonOverrideFileNotFound && !isFirstSession(context)) {
            throw new CancelApiOffloadingException("Api Offloading cancelled since JSON override file was not found");
        }

        // if override-file was not found - simply make a query normally
        if (!paramFile.exists()) {
            return new OffloadJsonQueryResult(makeQuery(parameters, context), false, null);
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(paramFile))) {
            String line;

            while ((line = reader.readLine()) != null) {
                paramJson.append(line);
            }
            reader.close();

            // Read before the optional delete, because File.lastModified returns 0 for a file that
            // no longer exists and the timestamp would become the epoch.
            long fileLastModified = paramFile.lastModified();

            if (deleteJsonOverrideFileAfterUsage) {
                paramFile.delete();
            }


            Date lastModifiedTime = new Date(fileLastModified);
            // Locale.US keeps the digits ASCII; the time is rendered in the device's default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String lastModifiedTimeString = sdf.format(lastModifiedTime);

            return new OffloadJsonQueryResult(generateQueryFromJsonContent(paramJson.toString(), parameters, context), true, lastModifiedTimeString);
        } catch (CancelApiOffloadingException e) {
            throw e;
        } catch (Exception e) {
            // Any read, parse or lookup failure other than a cancellation ends here, and the
            // method returns null instead of a result.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keys in the file win: a config parameter is looked up only when the file lacks its key, so
     * its cancelIfValueNotFound is not checked otherwise, and its pair comes after the file's
     * pairs because LinkedHashMap keeps insertion order. Example: file {"b":"2"} with parameters a
     * (value x y) and b gives b=2&a=x+y.
     */
    private String generateQueryFromJsonContent(String json, List<ParametersItem> parameters, Context context) throws CancelApiOffloadingException {
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedHashMap<String, String>>() {
        }.getType();

        // A key mapped to JSON null stays in the map with a null value and is dropped when
        // encoding; a duplicate key makes Gson throw, which the caller turns into null.
        LinkedHashMap<String, String> queryParams = gson.fromJson(json, type);

        StringBuilder query = new StringBuilder();

        for (ParametersItem parameter : parameters) {
            String key = parameter.getParamKey();

            if (queryParams.containsKey(key)) {
                continue;
            }

            String value = getQueryValue(parameter, context);
            // getQueryValue has already encoded the value; decoded here, it is encoded once below.
            queryParams.put(key, value == null ? null : URLDecoder.decode(value));
        }

        // Encode key/value pairs into query
        queryParams.forEach((key, value) -> {
            // A key without a value is left out, as in makeQuery.
            if (value == null) {
                return;
            }
            if (query.length() > 0) {
                query.append("&");
            }

            String encodedKey = URLEncoder.encode(key);
            String encodedValue = URLEncoder.encode(value);

            query.append(encodedKey).append("=").append(encodedValue);
        });

        return query.toString();
    }


    /**
     * The n-th placeholder found, counting from 0, replaces every occurrence of the text {{n}}
     * with the value of urlParameters element n, so any order works as long as the numbers run
     * from 0 upward without gaps. Example: base/{{1}}/items/{{0}} with values 7 and a b gives
     * base/a+b/items/7.
     */
    public String makeUrl(String baseUrl, List<ParametersItem> urlParameters, Context context) throws CancelApiOffloadingException {
        String regexString = "\\{\\{\\d+\\}\\}";
        Pattern pattern = Pattern.compile(regexString);

        String returnValue = baseUrl;
        Matcher matcher = pattern.matcher(baseUrl);

        int index = 0;
        try {
            while (matcher.find()) {
                ParametersItem currentParameter = urlParameters.get(index);
                String queryValue = getQueryValue(currentParameter, context);
                returnValue = returnValue.replace("{{" + index + "}}", queryValue);
                index++;
            }
        } catch (Exception e) {
            return null;
        }

        return returnValue;
    }


    /**
     * Values arrive already encoded from getQueryValue, while keys are appended as they are. A
     * parameter with a null or empty value is left out, so a="x y" and b="" give just a=x+y, and a
     * cancellation from any one parameter aborts the whole query.
     */
    public String makeQuery(List<ParametersItem> parameters, Context context) throws CancelApiOffloadingException {
        StringBuilder query = new StringBuilder();

        for (ParametersItem parameter : parameters) {
            String queryValue = getQueryValue(parameter, context);
            if (queryValue == null || queryValue.isEmpty()) {
                continue;
            }

            if (query.length() > 0) {
                query.append("&");
            }

            query.append(parameter.getParamKey() + "=" + queryValue);
        }

        return query.toString();
    }

    /**
     * An unrecognised source leaves the value null, and UnityBuildtimeImplementation and Default
     * both take defaultValue as it is. A non-null result is UTF-8 encoded. If the value, or its
     * encoding, is null and cancelIfValueNotFound is set, the whole offload is cancelled;
     * otherwise null is returned.
     */
    private String getQueryValue(ParametersItem parameter, Context context) throws CancelApiOffloadingException {
        String value = null;

        switch (parameter.getObtainValueFromStr()) {
            case "NativeImplementation" -> value = getNativeImplementationValue(parameter.getParamKey(), parameter.getDefaultValue(), context);
            case "UnityBuildtimeImplementation" -> value = parameter.getDefaultValue();
            case "Default" -> value = parameter.getDefaultValue();
            case "UnityPlayerPrefs" -> value = getUnityPlayerPrefsString(parameter.getPrefsKey(), parameter.getDefaultValue(), context);
            case "Prefs" -> value = getPrefsValue(parameter.getPrefsKey(), parameter.getPrefsFileName(), parameter.getDefaultValue(), context);
            case "File" -> value = getFileValue(parameter.getParamKey(), parameter.getFilePath(), parameter.getDefaultValue(), context);
        }

        if (value != null) {
            value = encodeValue(value);
        }

        if (value == null && parameter.getCancelIfValueNotFound()) {
            throw new CancelApiOffloadingException("Api Offloading cancelled since query value " + parameter.getParamKey() + " was not found");
        }

        return value;
    }

    /**
     * The file is named after the package plus .v2.playerprefs and backs the UnityPlayerPrefs
     * source as well as the Unity prefs helpers below.
     */
    public SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(
                ctx.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences.getString throws ClassCastException if the key holds a non-string value,
     * such as one saved through the int variant.
     */
    public String getUnityPlayerPrefsString(String keyName, String defaultValue, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(keyName, defaultValue);
    }

    public int getUnityPlayerPrefsInt(String keyName, int defaultValue, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(keyName, defaultValue);
    }

    /**
     * commit writes synchronously, so the removal is on disk when this returns; its success flag
     * is not checked.
     */
    public void deleteUnityPlayerPrefs(String playerPrefKey, Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().remove(playerPrefKey).commit();
    }

    /**
     * A null or empty file name returns null without falling back to defaultValue, so a required
     * parameter then cancels the offload.
     */
    private String getPrefsValue(String keyName, String preferencesFile, String defaultValue, Context ctx) {
        if (preferencesFile == null || preferencesFile.isEmpty()) {
            return null;
        }

        SharedPreferences preferences = ctx.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        return preferences.getString(keyName, defaultValue);
    }

    /**
     * Any key not listed falls back to defaultValue. The locale case yields the country code,
     * which can be an empty string that makeQuery then omits.
     */
    private String getNativeImplementationValue(String key, String defaultValue, Context ctx) {
        switch (key) {
            case "locale" -> {
                return Locale.getDefault().getCountry();
            }
            case "device_manufacturer" -> {
                return Build.MANUFACTURER;
            }
            case "device_model" -> {
                return Build.MODEL;
            }
            case "advertising_id" -> {
                return IdfaHelper.getInstance().getIdfa(ctx);
            }
            // With cancelIfValueNotFound set, this key always cancels the offload.
            case "developer_device_id" -> {
                return null;
            }
            default -> {
                return defaultValue;
            }
        }
    }

    /**
     * Form encoding turns spaces into + and reserved characters into %XX; for example a&b becomes
     * a%26b.
     */
    private String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With cancelIfValueNotFound set, a File parameter therefore always cancels the offload.
     */
    private String getFileValue(String paramKey, String filePath, String defaultValue, Context ctx) {
        // Reading values from files is not supported
        return null;
    }
}
