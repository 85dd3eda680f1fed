/*
 * Builds service addresses from DataRepository.BASE_URL; the A/B config path is appended to it, so
 * both use one host.
 */
package com.minovex.business;

import com.minovex.data.repository.DataRepository;

/**
 * Addresses of the servers the app talks to besides the game API.
 */
public final class ApiEnvironment {

    private ApiEnvironment() {
    }

    /**
     * The A/B test config endpoint, on the game server.
     */
    public static String getAbTestUrl() {
        return DataRepository.BASE_URL + "/abtest/config";
    }
}
