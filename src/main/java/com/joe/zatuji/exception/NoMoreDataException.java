package com.joe.zatuji.exception;

/**
 * 没有更多数据了
 */
public class NoMoreDataException extends Exception {
}
