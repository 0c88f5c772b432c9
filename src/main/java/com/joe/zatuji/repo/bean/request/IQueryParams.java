/*
 * Describes a query's filter JSON, sort order, includes, and optional limit/skip paging.
 */
package com.joe.zatuji.repo.bean.request;

import com.google.gson.JsonElement;

public interface IQueryParams {

    JsonElement whereJson();

    String order();

    String include();

    boolean hasLimit();

    int limit();

    int skip();
}
