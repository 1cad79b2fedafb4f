/*
 * Reads a list of API call descriptions from a bundled asset and, when a stored enable flag is
 * set, sends each as an HTTP GET in the background and writes the response body to a file under
 * the app's external files directory. scheduleWork submits one makeApiCall per item to a fixed
 * four-thread pool. getFinalUrl builds each URL from the item's parameters, a JSON override file
 * or a URL stored in preferences, all through the query handler. OkHttp's asynchronous callback
 * then hands the file writes back to the pool. Per-item metadata (override use, override
 * timestamp, duration, success, final URL) accumulates in resultMap by item name and can be
 * written beside the output as a ".status" JSON file.
 */
package io.voodoo.tools.offload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;

import io.voodoo.tools.offload.config.ApiOffloadSettings;
import io.voodoo.tools.offload.config.ApiOffloadingItem;
import io.voodoo.tools.offload.config.ParametersItem;
import io.voodoo.tools.offload.config.VoodooTuneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OffloadApiManager {

    /**
     * Shared by the per-item calls from scheduleWork and by the file writes handed off from HTTP
     * callbacks, so at most four of these tasks run at once.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(4);
    private final OkHttpClient client = new OkHttpClient();
    private final OffloadApiQueryHandler queryHandler = new OffloadApiQueryHandler();
    // Written from the pool and from the HTTP callback threads.
    private final ConcurrentHashMap<String, Long> callTimestamp = new ConcurrentHashMap<>();
    /**
     * Per item name, the status fields that saveStatus serialises to JSON.
     */
    private final ConcurrentHashMap<String, HashMap<String, String>> resultMap = new ConcurrentHashMap<>();


    private static final String KEY_USE_JSON_OVERRIDE = "useJsonOverride";
    private static final String KEY_JSON_OVERRIDE_FILE_TIMESTAMP = "jsonOverrideFileTimestamp";
    /**
     * Asset read on every scheduleWork call.
     */
    private static final String CONFIG_FILE_NAME = "apiOffloadingSettings.json";

    private static final String KEY_API_CALL_TIME = "callTime";
    private static final String KEY_API_CALL_STATUS = "isApiCallSuccess";
    private static final String KEY_FINAL_URL = "finalUrl";

    /**
     * Preference key whose int value gates scheduleWork; an absent value reads as 0, meaning
     * disabled.
     */
    private static final String KEY_PLAYER_PREFS_ENABLE_MANAGER = "ApiOffloading_IsEnabled";

    private static OffloadApiManager _instance = null;
    public static OffloadApiManager getInstance() {
        if (_instance == null) {
            _instance = new OffloadApiManager();
        }
        return _instance;
    }

    public void scheduleWork(Context context) {
        final int isEnabled = queryHandler.getUnityPlayerPrefsInt(KEY_PLAYER_PREFS_ENABLE_MANAGER, 0, context);
        // Nothing is scheduled unless the flag is non-zero; each configured item then gets its own
        // pool task, so the calls run concurrently and in no fixed order.
        if(isEnabled == 0) return;

        final List<ApiOffloadingItem> configuration = getOffloadApiConfiguration(context);
        for (ApiOffloadingItem apiOffloadingItem: configuration) {
            executorService.execute(() -> makeApiCall(apiOffloadingItem, context));
        }
    }

    private void recordResult(
        final String name,
        final String field,
        final String value) {
        // A fresh map is created for an unseen name and stored back, so later fields for the same
        // item accumulate in one map.
        final HashMap<String, String> jsonData = resultMap.getOrDefault(name, new HashMap<>());
        if (jsonData == null) return;

        jsonData.put(field, value);
        resultMap.put(name, jsonData);
    }

    private void recordApiCallDone(
        final String name,
        final boolean isSuccess,
        final String finalUrl) {
        // A name with no start time (default 0) is ignored; otherwise the elapsed time is stored,
        // e.g. started at 1000 ms and finished at 1250 ms records "250".
        final Long sendTime = callTimestamp.getOrDefault(name, 0L);
        if (sendTime ==  null || sendTime == 0) return;

        recordResult(name, KEY_API_CALL_TIME, String.valueOf((int)(System.currentTimeMillis() - sendTime)));
        recordResult(name, KEY_API_CALL_STATUS, String.valueOf(isSuccess));
        recordResult(name, KEY_FINAL_URL, finalUrl);
    }

    private void makeApiCall(ApiOffloadingItem apiOffloadingItem, Context context) {

        // Stamped before the URL is built, so the measured time covers URL building as well as the
        // HTTP round trip.
        callTimestamp.put(apiOffloadingItem.getName(), System.currentTimeMillis());
        String finalUrl = null;
        try {
            finalUrl = getFinalUrl(apiOffloadingItem, context);
        } catch (CancelApiOffloadingException e) {
            e.printStackTrace();
            // A cancellation writes its message into the item's output file in place of a
            // response; the URL stays null and the call ends below.
            saveResultCancelled("CancelApiOffloadingException: " + e.getMessage(), apiOffloadingItem.getOutputPath(), context);
        }

        // getFinalUrl also returns null when the base URL or a JSON override query could not be
        // produced; no request is sent then.
        if (finalUrl == null) return;

        Log.d("makeApiCall", "final URL: " + finalUrl);
        Request request = new Request.Builder()
            .url(finalUrl)
            .build();
        final boolean shouldSaveResultStatus = apiOffloadingItem.getSendStatusToAnalytics();
        final String requestUrl = finalUrl;
        // The request runs asynchronously, and its callbacks arrive on OkHttp's threads, not on
        // the pool.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                recordApiCallDone(apiOffloadingItem.getName(), false, requestUrl);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is recorded as failed and writes no output file.
                if (!response.isSuccessful()) {
                    recordApiCallDone(apiOffloadingItem.getName(), false, requestUrl);
                    response.close();
                    return;
                }

                try {
                    // Recorded before the body is read, so the duration excludes the body download
                    // and the status is "true" even if reading the body then throws.
                    recordApiCallDone(apiOffloadingItem.getName(), true, requestUrl);
                    final String outputFilePath = apiOffloadingItem.getOutputPath();
                    final String data = response.body().string();
                    final File dirPath = context.getExternalFilesDir(null);

                    // Without external storage the response is dropped after its status has been
                    // recorded.
                    if (dirPath == null) return;
                    // The writes go back to the pool as separate tasks for the result and the
                    // status, with no ordering between them.
                    executorService.execute(() -> {
                       saveResult(apiOffloadingItem.getName(), data, outputFilePath, dirPath);
                    });
                    if (shouldSaveResultStatus) {
                        executorService.execute(() -> {
                           saveStatus(apiOffloadingItem.getName(), outputFilePath, dirPath);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveStatus(
        final String name,
        final String outputFilePath,
        final File dirPath
        ) {
        // Serialises the item's accumulated fields, or an empty object when there are none, to
        // "<outputPath>.status" beside the output file.
        final HashMap<String, String> results = resultMap.getOrDefault(name, new HashMap<>());
        final Gson gson = new Gson();
        final String resultStr = gson.toJson(results);
        final String statusFilePath = outputFilePath + ".status";
        saveResult(name, resultStr, statusFilePath, dirPath);
    }

    private void saveResultCancelled(final String result,
                                     final String outputFilePath,
                                     final Context context) {
        final File dirPath = context.getExternalFilesDir(null);
        if (dirPath == null) return;

        // Output paths are relative to the app's external files directory; missing parent
        // directories are created and an existing file is overwritten.
        final File outputFile = new File(dirPath, outputFilePath);

        try {
            final File parentDir = outputFile.getParentFile();
            if (parentDir == null) return;

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            try (FileOutputStream stream = new FileOutputStream(outputFile)) {
                stream.write(result.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveResult(
        final String name,
        final String result,
        final String outputFilePath,
        final File dirPath
    ) {
        // Does the same write as saveResultCancelled, but the caller has already resolved the
        // directory; null means there is no external storage, and nothing is written.
        if (dirPath == null) return;

        final File outputFile = new File(dirPath, outputFilePath);

        try {
            final File parentDir = outputFile.getParentFile();
            if (parentDir == null) return;

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            try (FileOutputStream stream = new FileOutputStream(outputFile)) {
                stream.write(result.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFinalUrl(ApiOffloadingItem apiOffloadingItem, Context context) throws CancelApiOffloadingException {
        final String rawUrl = apiOffloadingItem.getUrl();
        // makeUrl must succeed even when a stored override URL later replaces its result; a null
        // here skips the item.
        final String url = queryHandler.makeUrl(rawUrl, apiOffloadingItem.getUrlParameters(), context);
        if (url == null) return null;

        String finalUrl;
        // The URL comes from one of three sources: the item's parameters, a JSON override file, or
        // a URL stored in preferences under the item's key. Each branch records whether an
        // override was used and an override timestamp.
        if (apiOffloadingItem.getOverrideUrlUsingUnityPrefsWithKey() == null ||
            apiOffloadingItem.getOverrideUrlUsingUnityPrefsWithKey().isEmpty()) {

            if (apiOffloadingItem.getOverrideParamWithJsonFileName() == null || apiOffloadingItem.getOverrideParamWithJsonFileName().isEmpty()) {

                // Plain case: no override is used and the timestamp field is left empty.
                recordResult(apiOffloadingItem.getName(), KEY_USE_JSON_OVERRIDE, "false");
                recordResult(apiOffloadingItem.getName(), KEY_JSON_OVERRIDE_FILE_TIMESTAMP, "");

                final List<ParametersItem> parameters = apiOffloadingItem.getParameters();
                final String query = queryHandler.makeQuery(parameters, context);
                finalUrl = url + "?" + query;
            } else {
                final OffloadJsonQueryResult result = queryHandler.getQueryFromJsonOverride(
                    apiOffloadingItem.getCancelIfJsonOverrideFileNotFound(),
                    apiOffloadingItem.getDeleteJsonOverrideFileAfterUsage(),
                    apiOffloadingItem.getOverrideParamWithJsonFileName(),
                    apiOffloadingItem.getParameters(),
                    context
                );
                // The handler returns null to skip this item; its result carries whether the file
                // was actually used and the file's last update time.
                if (result == null) return null;
                finalUrl = url + "?" + result.getQuery();

                recordResult(apiOffloadingItem.getName(), KEY_USE_JSON_OVERRIDE, result.getUseJsonOverride().toString());
                recordResult(apiOffloadingItem.getName(), KEY_JSON_OVERRIDE_FILE_TIMESTAMP, result.getJsonFileLastUpdated());
            }
        } else {
            // Use URL from Unity PlayerPrefs if available, else fallback to default logic
            final String unityUrl = queryHandler.getUnityPlayerPrefsString(apiOffloadingItem.getOverrideUrlUsingUnityPrefsWithKey(), null, context);

            if (unityUrl == null) {
                // With the cancel flag set, a missing stored URL aborts through the exception that
                // makeApiCall turns into an output file; otherwise the parameters build the query
                // as in the plain case.
                if (apiOffloadingItem.getCancelIfJsonOverrideFileNotFound()) {
                    throw new CancelApiOffloadingException(
                        "Api Offloading cancelled since URL saved in shared prefs was configured but not found");
                }
                recordResult(apiOffloadingItem.getName(), KEY_USE_JSON_OVERRIDE, "false");
                // The fixed "999999" marks the preferences source in the timestamp field in place
                // of a file time.
                recordResult(apiOffloadingItem.getName(), KEY_JSON_OVERRIDE_FILE_TIMESTAMP, "999999");
                finalUrl = url + "?" + queryHandler.makeQuery(apiOffloadingItem.getParameters(), context);
            }
            else {
                recordResult(apiOffloadingItem.getName(), KEY_USE_JSON_OVERRIDE, "true");
                recordResult(apiOffloadingItem.getName(), KEY_JSON_OVERRIDE_FILE_TIMESTAMP, "999999");
                // A stored value beginning with the encoded prefix is URL-decoded first; any other
                // value is used as is.
                if (unityUrl.startsWith("https%3A%2F%2F")) {
                    finalUrl = URLDecoder.decode(unityUrl);
                } else {
                    finalUrl = unityUrl;
                }
                // The stored URL is deleted once read, so it serves only one call.
                queryHandler.deleteUnityPlayerPrefs(apiOffloadingItem.getOverrideUrlUsingUnityPrefsWithKey(), context);
            }
        }

        // if it is voodootune api - add additional parameters to URL
        if (apiOffloadingItem.getName().equals("voodootune-api-initial")) {
            // Only the item with this exact name gets extra parameters, taken from shared
            // preferences by the config object.
            final SharedPreferences sharedPrefs = queryHandler.getSharedPreferences(context);
            VoodooTuneConfig config = new VoodooTuneConfig(sharedPrefs);
            finalUrl = config.updateUrlWithAdditionalParameters(finalUrl);
        }
        // Runs last, so listed fields are incremented in override URLs and extended URLs as well.
        if (apiOffloadingItem.getJsonOffloadingFieldToIncrement() != null &&
            !apiOffloadingItem.getJsonOffloadingFieldToIncrement().isEmpty()) {
            finalUrl = incrementQueryParam(apiOffloadingItem, finalUrl);
        }
        return finalUrl;
    }

    private boolean isInteger(final String str) {
        // Accepts only an optional minus sign followed by digits: "-3" and "42" pass, "3.0" and ""
        // fail.
        return str.matches("-?\\d+");
    }

    /**
     * Encodes everything after the first delimiter and keeps the delimiter itself: "a?x=1&y=2"
     * becomes "a?x%3D1%26y%3D2". A URL without the delimiter is returned unchanged.
     */
    private String encodeSuffix(final String url, final String delim) {
        final int queryParamStartIndex = url.indexOf(delim);
        if (queryParamStartIndex == -1) return url;
        return url.substring(0, queryParamStartIndex + 1)
                + URLEncoder.encode(url.substring(queryParamStartIndex + 1));
    }

    private String incrementQueryParam(final HashSet<String> jsonOffloadingFieldToIncrement, final String url) {
        final String urlEncoded = encodeSuffix(url, "?");

        // After encoding, the URL holds a single '?', so the split yields just the path and the
        // query even when the query itself contained '?'; a URL with nothing after '?' is returned
        // as is.
        final String[] splitUrl = urlEncoded.split("\\?");
        if (splitUrl.length < 2) return urlEncoded;

        // Example with fields {a}: "h/p?a=1&b=x" decodes back to "a=1&b=x"; a has an integer
        // value, so the result is "h/p?a=2&b=x". The rebuilt query is not re-encoded.
        String queryString = URLDecoder.decode(splitUrl[1]);
        final String path = splitUrl[0];

        final StringBuilder encodedParams = new StringBuilder();
        for (final String q: queryString.split("&")) {
            String[] qSplit = q.split("=");
            String key = qSplit[0];
            String value = qSplit.length >= 2 ? qSplit[1] : "";

            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            // Only listed keys with integer values change; every other parameter, including listed
            // keys with non-numeric values, passes through.
            if (jsonOffloadingFieldToIncrement.contains(key) && isInteger(value)) {
                value = String.valueOf(Integer.parseInt(qSplit[1]) + 1);
            }

            // A bare key without '=' stays bare because its value is empty, while "a=" keeps its
            // '='.
            if (!q.contains("=")) {
                encodedParams.append(key).append(value);
            } else {
                encodedParams.append(key).append("=").append(value);
            }

        }

        return path + "?" + encodedParams;
    }

    /**
     * Copies the item's field list into a set for the membership checks in the loop.
     */
    private String incrementQueryParam(ApiOffloadingItem apiOffloadingItem, String url) {
        return incrementQueryParam(
                new HashSet<>(apiOffloadingItem.getJsonOffloadingFieldToIncrement()),
                url
        );
    }

    private List<ApiOffloadingItem> getOffloadApiConfiguration(Context context) {
        final AssetManager manager = context.getAssets();
        try {
            // Reads the whole asset in one read sized by available(), then parses it with Gson.
            final InputStream stream = manager.open(CONFIG_FILE_NAME);
            int size = stream.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            stream.read(buffer);
            stream.close();
            final String jsonRaw = new String(buffer, StandardCharsets.UTF_8);
            ApiOffloadSettings apiOffloadingSettings = new Gson().fromJson(jsonRaw, ApiOffloadSettings.class);
            return apiOffloadingSettings.getApiOffloading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read or parse error falls through to an empty list, so scheduleWork starts no calls.
        return new ArrayList<>();
    }

}
