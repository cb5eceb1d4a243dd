/*
 * Generic gson model of a paged list reply; gson fills T from the full type the caller names.
 * Without a "list" key getList returns null and total stays 0.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list reply: the total count and the items.
 */
public class Page<T> {
    @SerializedName("total")
    private int total;
    @SerializedName("list")
    private List<T> list;

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
