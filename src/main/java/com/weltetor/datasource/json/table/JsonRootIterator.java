package com.weltetor.datasource.json.table;

import com.google.gson.JsonElement;

/**
 * Walks a root path such as root.regions.cities down a response. An array met before the path
 * ends is entered at the index that the provider gives for the path up to it.
 */
public class JsonRootIterator
{
    private final JsonElement json;
    private final String root;
    private final ArrayIndexProvider provider;

    public JsonRootIterator(JsonElement json, String root, ArrayIndexProvider provider)
    {
        this.json = json;
        this.root = root;
        this.provider = provider;
    }

    /**
     * The element at the root path, or null when the response does not hold it.
     */
    public JsonElement get()
    {
        String[] names = root.split("\\.");
        JsonElement current = json;
        String path = names[0];
        for(int index = 1; index < names.length && current != null; index++)
        {
            if(current.isJsonArray())
            {
                current = current.getAsJsonArray().get(provider.get(path));
            }
            current = current.isJsonObject() ? current.getAsJsonObject().get(names[index]) : null;
            path += "." + names[index];
        }
        return current;
    }
}
