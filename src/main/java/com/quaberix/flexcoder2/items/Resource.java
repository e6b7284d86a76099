package com.quaberix.flexcoder2.items;

public class Resource
{
    /** The asset file that holds the resource. */
    public String localResourceId;

    public Resource(String localResourceId)
    {
        this.localResourceId = localResourceId;
    }
}
