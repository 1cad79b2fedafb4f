/*
 * Gson fills this list of offloaded API items from the asset's apiOffloading array.
 */
package io.voodoo.tools.offload.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped root of the apiOffloadingSettings.json asset.
 */
public class ApiOffloadSettings {

    @SerializedName("apiOffloading")
    private List<ApiOffloadingItem> apiOffloading;

    /**
     * Null when the JSON has no apiOffloading key, since Gson then leaves the field unset.
     */
    public List<ApiOffloadingItem> getApiOffloading() {
        return apiOffloading;
    }
}
