package com.lormeren.appengine.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AppEngine's configuration files.
 */
public class FileManager {

    private static final String ENVIRONMENT_CONFIGURATION_FILENAME = "appengine_environment.json";

    /**
     * Reads the environment configuration packed with the app (a Java resource at the root).
     *
     * @return the file's JSON; null when there is no such file, an empty object when it is not JSON
     */
    public static JSONObject readEnvironmentConfigurationFile() {
        InputStream in = FileManager.class.getClassLoader().getResourceAsStream(ENVIRONMENT_CONFIGURATION_FILENAME);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
