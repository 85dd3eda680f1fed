/*
 * Returns a fixed two-item list from Arrays.asList. That list cannot grow or shrink, so a caller
 * that adds entries must copy it first.
 */
package com.minovex.business;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions the app asks for at start: storage, where finished pictures and their
 * videos are saved.
 */
public final class PermissionConfig {

    private PermissionConfig() {
    }

    public static List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
