/*
 * Result of PermissionUtil.requestPermission; onGranted receives the whole requested array.
 */
package com.privetra.cheetah.core.permission;

public interface PermissionCallback {

    void onGranted(String[] permission);

    /**
     * Receives the permissions that were refused.
     */
    void onDenied(String[] permission);
}
