package io.voodoo.tools.offload;

/**
 * Result of building a query, plus whether the JSON override supplied it and that file's
 * last-modified time.
 */
public class OffloadJsonQueryResult {

    // The query string.
    private final String query;

    // True if an override has been found and used. False otherwise.
    private final Boolean useJsonOverride;

    // Null if no override has been found.
    private final String jsonFileLastUpdated;

    public OffloadJsonQueryResult(String query, Boolean useJsonOverride, String jsonFileLastUpdated) {
        this.query = query;
        this.useJsonOverride = useJsonOverride;
        this.jsonFileLastUpdated = jsonFileLastUpdated;
    }

    public String getQuery() {
        return query;
    }

    public Boolean getUseJsonOverride() {
        return useJsonOverride;
    }

    public String getJsonFileLastUpdated() {
        return jsonFileLastUpdated;
    }
}
