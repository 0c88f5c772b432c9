/*
 * Generic wrapper whose results field holds the records from a list query.
 */
package com.joe.zatuji.repo.bean;

import java.util.List;

public class BaseListBean<T> {
    public List<T> results;
}
