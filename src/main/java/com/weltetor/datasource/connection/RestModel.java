package com.weltetor.datasource.connection;

import java.util.List;

/**
 * A REST resource of the project: its Url and the JSON paths its response declares.
 */
public class RestModel
{
    private final int id;
    private final String url;
    private final Response response;

    public RestModel(int id, String url, List<String> fieldDescriptors)
    {
        this.id = id;
        this.url = url;
        this.response = new Response(fieldDescriptors);
    }

    public int getId()
    {
        return id;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * The key that the model's response is stored under.
     */
    public String identity()
    {
        return id + "|" + url;
    }

    public Response getResponse()
    {
        return response;
    }

    public static class Response
    {
        private final List<String> fieldDescriptors;

        Response(List<String> fieldDescriptors)
        {
            this.fieldDescriptors = fieldDescriptors;
        }

        public List<String> getFieldDescriptors()
        {
            return fieldDescriptors;
        }
    }
}
