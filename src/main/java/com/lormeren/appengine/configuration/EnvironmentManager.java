package com.lormeren.appengine.configuration;

import com.lormeren.appengine.utils.FileManager;

import org.json.JSONObject;

/**
 * This class is used to manage App Engine's environment.
 *
 */
public class EnvironmentManager {

    /* Endpoints */

    /**
     * Return the appropriate host according to current environment.
     *
     * @return the correct environment's remote host.
     */
    public static String remoteAttributesHost() {
        // Each currentEnvironment() call reads the environment file again. Any environment other
        // than development resolves to the production host.
        if (currentEnvironment() == Environment.EnvironmentDevelopment) {
            return "https://dev-services.example";
        } else if (currentEnvironment() == Environment.EnvironmentProduction) {
            return "https://config-service.example";
        }

        return "https://config-service.example";
    }

    /**
     * Return the appropriate host according to current environment.
     *
     * @return the correct environment's remote host.
     */
    public static String remoteConfigurationHost() {
        if (currentEnvironment() == Environment.EnvironmentDevelopment) {
            return "https://dev-services.example";
        } else if (currentEnvironment() == Environment.EnvironmentProduction) {
            return "https://engine-api.example";
        }

        return "https://engine-api.example";
    }

    /**
     * Return the appropriate privacy config host according to current environment.
     *
     * @return String
     */
    public static String remotePrivacyConfigHost() {
        // Same rule as the other hosts: only development gets the dev address.
        if (currentEnvironment() == Environment.EnvironmentDevelopment) {
            return "https://".concat("dev-privacy-api.example");
        } else if (currentEnvironment() == Environment.EnvironmentProduction) {
            return "https://".concat("privacy-api.example");
        }

        return "https://".concat("privacy-api.example");
    }

    /**
     * Returns the current environment when running app engine.
     *
     * @return Environment value
     */
    public static Environment currentEnvironment() {
        // optString returns an empty string when the key is absent. A missing value, an unknown
        // value or a differently cased one such as "dev" therefore falls through to production.
        String environment = environmentConfigs().optString(
                "environment"
        );

        if (environment.equals("DEV")) {
            return Environment.EnvironmentDevelopment;
        }

        if (environment.equals("PROD")) {
            return Environment.EnvironmentProduction;
        }

        return Environment.EnvironmentProduction;
    }

    /**
     * Provides a JSON representation of the environment configuration file.
     *
     * @return JSONObject value
     */
    private static JSONObject environmentConfigs() {
        // Throws instead of falling back when the file cannot be read or parses to an empty
        // object. In that case every host lookup fails.
        JSONObject configuration = FileManager.readEnvironmentConfigurationFile();

        if (configuration == null) {
            throw new RuntimeException("AppEngine environment configuration file not found.");
        }

        if (configuration.length() == 0) {
            throw new RuntimeException(
                    "AppEngine environment configuration file is not in the correct format."
            );
        }

        return configuration;
    }

    /**
     * Represents the environment configurations possibilities.
     */
    public enum Environment {
        EnvironmentDevelopment,
        EnvironmentProduction
    }
}
