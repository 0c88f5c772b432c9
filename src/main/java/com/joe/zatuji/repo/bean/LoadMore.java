/*
 * Final class with no fields or methods; only its type carries meaning.
 */
package com.joe.zatuji.repo.bean;

public final class LoadMore {
}
