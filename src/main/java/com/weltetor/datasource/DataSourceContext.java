/*
 * A single shared instance that holds REST models by id and fetched response strings by identity.
 * Both maps are concurrent because DynamicActivity's worker thread fills them while other threads
 * may read them.
 */
package com.weltetor.datasource;

import com.weltetor.datasource.connection.RestModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The REST models of the project and the responses fetched for them.
 */
public class DataSourceContext
{
    private static final DataSourceContext INSTANCE = new DataSourceContext();

    public final ResponseStore responseStore = new ResponseStore();
    private final Map<Integer, RestModel> restModels = new ConcurrentHashMap<Integer, RestModel>();

    public static DataSourceContext instance()
    {
        return INSTANCE;
    }

    /**
     * Returns the live map; callers such as DynamicActivity put into it directly.
     */
    public Map<Integer, RestModel> restModelRegistry()
    {
        return restModels;
    }

    public static class ResponseStore
    {
        /**
         * ConcurrentHashMap rejects null, so storing a null response or identity throws.
         */
        private final Map<String, String> responses = new ConcurrentHashMap<String, String>();

        /**
         * Null when nothing was stored, including after a failed fetch.
         */
        public String getResponse(String identity)
        {
            return responses.get(identity);
        }

        public void putResponse(String identity, String response)
        {
            responses.put(identity, response);
        }
    }
}
