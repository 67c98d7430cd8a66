package com.lormeren.appengine.configuration;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.builders.PluginConfigurationBuilder;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents the configuration to be applied in App Engine.
 *
 */
public class AppConfiguration {
    private final Logger logger =
            Logger.getLogger(
                    "AppEngine", getClass().getName()
            );
    /**
     * Triggers defined for each plugin, with the key being the plugin identifier and the value
     * containing all triggers associated with the plugin in question.
     *
     */
    private Map<String, PluginConfiguration> pluginConfigurations;

    /**
     * Plugin configurations read at construction from the saved file or the onboard default, keyed
     * by identifier. They are served whenever the remote load has not finished, the onboard
     * version is forced, or a caller asks for them.
     */
    private Map<String, PluginConfiguration> lastValidConfiguration;

    /** List of counter definitions*/
    private JSONArray counterDefinitions;
    /**
     * Set when no saved configuration exists or only the onboard one may be used. While true,
     * configForPlugin never reads pluginConfigurations.
     */
    boolean forceOnboardVersion = false;

    /**
     * The application for which this configuration applies.
     */
    private String application;

    /**
     * The game for which this configuration applies.
     */
    private String gameName;

    /**
     * Set to true by configLoaded after either outcome, success or failure.
     */
    boolean remoteConfigurationLoadComplete;

    /** This is a reference to keep the loader retained and alive during loading */
    private AppConfigurationLoader loader;

    /**
     * Constructor.
     * Reads the stored configuration and starts loading the remote one.
     */
    public AppConfiguration() {
        // Adding event listeners for configuration loading:
        EventDispatcher.getInstance().addObserver(
                "AppEngineInternalEvent_AppConfigurationLoadSuccess",
                appConfigurationLoadSuccess
        );

        EventDispatcher.getInstance().addObserver(
                "AppEngineInternalEvent_AppConfigurationLoadFailure",
                appConfigurationLoadFailure
        );

        // Creates empty configuration maps:
        pluginConfigurations        = new HashMap<>();
        this.lastValidConfiguration = new HashMap<>();

        remoteConfigurationLoadComplete = false;

        // Inits the counter definitions list
        counterDefinitions = new JSONArray();

        // Gets application Info data:
        application = ApplicationInfo.getInstance().getAppIdentifier();
        gameName    = ApplicationInfo.getInstance().getGameName();

        // Load the configuration that the app is using from local storage:
        JSONObject configurationJson = null;

        JSONObject savedConfiguration = FileManager.readConfigurationFile();
        // A saved configuration is ignored when the app may load only the onboard one, even if the
        // file exists.
        if (savedConfiguration == null || ApplicationInfo.getInstance().isLoadOnlyOnBoard()){
            // No saved configuration, or only the onboard one may be used:
            // load the default configuration from the app bundle.
            forceOnboardVersion = true;
            if (AppEngine.instance().getIsIntranet()){
                logger.debug("[CONFIG] Previously used configuration not found, reading DEFAULT " +
                        "configuration file:");
                logger.debug(FileManager.APPLICATION_DEFAULT_CONFIGURATION_FILENAME);
            }
            configurationJson = FileManager.readDefaultConfigurationFile();
        }else {
            // Otherwise use the saved configuration.
            configurationJson = savedConfiguration;
            if (AppEngine.instance().getIsIntranet()){
                logger.debug("[CONFIG] Using AppEngine LAST valid configuration SAVED");
            }
        }

        // Reached only when the default file cannot be read either. The constructor then fails and
        // no loader is started.
        if (null == configurationJson) {
            throw new RuntimeException("[CONFIG] AppEngine default configuration file not found");
        }

        // toString(3) indents with three spaces. A JSONException here only skips the dump.
        try {
            if (AppEngine.instance().getIsIntranet()){
                logger.debug("[CONFIG] Printing AppEngine configuration loaded:");
                logger.debug(configurationJson.toString(3));
            }
        } catch (JSONException e) {
            if (AppEngine.instance().getIsIntranet()){
                logger.debug("[CONFIG] Could not print AppEngine configuration in use.",
                        e.getMessage());
            }
        }

        // "counters" is optional: if it is absent or not an array, optJSONArray yields null, and
        // that null replaces the empty array set above. "plugins" is required: if it is missing or
        // an entry is malformed, plugins parsed before the error stay in the map and the rest are
        // skipped.
        try {
            // Load counter definitions
            this.counterDefinitions = configurationJson.optJSONArray("counters");

            // Checks if plugin configuration is array:
            final JSONArray pluginDefsArray = configurationJson.getJSONArray("plugins");

            for (int i = 0; i < pluginDefsArray.length(); i++) {
                final JSONObject pluginJson = pluginDefsArray.getJSONObject(i);
                final PluginConfiguration pluginConfig =
                        PluginConfigurationBuilder.fromJSON(pluginJson);

                // A later entry with the same identifier replaces the earlier one.
                lastValidConfiguration.put(pluginConfig.getIdentifier(), pluginConfig);
            }
        } catch (JSONException e) {
            if (AppEngine.instance().getIsIntranet()){
                logger.error(e, "Error loading configuration - invalid JSON - %s", e.getMessage());
            }
        }

        // Saves the current version of the app (it might have changed) to check on the next run:
        ApplicationInfo.getInstance().saveLastVersionConfigurated();

        // Both observers were registered at the top of the constructor, before load() starts, so
        // an outcome posted during load() is not missed. The field keeps the loader reachable
        // until it reports.
        loader = new AppConfigurationLoader();
        loader.load();
    }

    // Called when the configuration is loaded successfully:
    private void onLoadSuccess() {
        // Cancel event listeners:
        EventDispatcher.getInstance().removeObserver(
                "AppEngineInternalEvent_AppConfigurationLoadSuccess",
                appConfigurationLoadSuccess
        );

        // Removing both observers means only the first outcome posted is handled.
        EventDispatcher.getInstance().removeObserver(
                "AppEngineInternalEvent_AppConfigurationLoadFailure",
                appConfigurationLoadFailure
        );

        if (AppEngine.instance().getIsIntranet()){
            logger.info("Configuration loaded successfully");
        }

        try {

            final JSONObject remotePlugin = loader.getLoadedConfiguration();

            // A missing "triggerstats" key turns trigger stats on. A value that is not a boolean
            // makes getBoolean throw, and the flag is then left as it was.
            if (remotePlugin.has("triggerstats")){
                final String debugOnString = String.valueOf(remotePlugin.getBoolean(
                        "triggerstats"
                ));

                if (Boolean.parseBoolean(debugOnString)) {
                    if (AppEngine.instance().getIsIntranet()){
                        logger.info("[CONFIG] triggerstats TRUE ");
                    }
                    AppEngine.instance().setIsTriggerStats(true);
                }else{
                    if (AppEngine.instance().getIsIntranet()){
                        logger.info("[CONFIG] triggerstats FALSE ");
                    }
                    AppEngine.instance().setIsTriggerStats(false);
                }
            } else {
                if (AppEngine.instance().getIsIntranet()){
                    logger.info("[CONFIG] triggerstats NOT FILE DEFAULT  TRUE");
                }
                AppEngine.instance().setIsTriggerStats(true); // DEFAULT TRUE
            }
        } catch (JSONException e) {
            if (AppEngine.instance().getIsIntranet()){
                logger.info("[CONFIG] debug_mode NOT FILE DEFAULT ON");
            }
            if (AppEngine.instance().getIsIntranet()){
                logger.verbose(e.getMessage());
            }
        }

        try {
            final JSONArray pluginDefsArray =
                    loader.getLoadedConfiguration().getJSONArray("plugins");
            for (int i = 0; i < pluginDefsArray.length(); i++) {
                final PluginConfiguration pluginConfig =
                        PluginConfigurationBuilder.fromJSON(pluginDefsArray.getJSONObject(i));
                pluginConfigurations.put(pluginConfig.getIdentifier(), pluginConfig);
            }
        } catch (JSONException e) {
            if (AppEngine.instance().getIsIntranet()){
                logger.error(e, "Error loading configuration - invalid JSON - %s", e.getMessage());
            }
            pluginConfigurations = lastValidConfiguration;
        }

        // Stored so the next run reads it as the saved configuration. This runs even when
        // "triggerstats" could not be parsed.
        FileManager.saveConfigurationFile(loader.getLoadedConfiguration());

        configLoaded();
    }

    // Called when the configuration couldn't be loaded:
    private void onLoadFailure() {
        // Cancel event listeners:
        EventDispatcher.getInstance().removeObserver(
                "AppEngineInternalEvent_AppConfigurationLoadSuccess",
                appConfigurationLoadSuccess
        );

        EventDispatcher.getInstance().removeObserver(
                "AppEngineInternalEvent_AppConfigurationLoadFailure",
                appConfigurationLoadFailure
        );

        if (AppEngine.instance().getIsIntranet()){
            logger.info("[CONFIG] Loading configuration file failed; using last valid configuration");
        }
        // Both fields now refer to the same map instance.
        pluginConfigurations = lastValidConfiguration;

        configLoaded();
    }

    /**
     * Runs on both outcomes. The flag is set before the event is posted, so observers of the
     * availability event already get the post-load selection in configForPlugin.
     */
    private void configLoaded() {
        remoteConfigurationLoadComplete = true;
        EventDispatcher.getInstance().postEvent(
                "AppEngineInternalEvent_AppConfigurationAvailable",
                this
        );
    }

    /**
     * @return String value
     */
    @Deprecated
    public String getApplication() {
        return application;
    }

    /**
     * @return String value
     */
    @Deprecated
    public String getGameName() {
        return gameName;
    }

    /**
     * @return List of Counter definitions for this configuration
     */
    public JSONArray getCounterDefinitions() {
        // May be null when the loaded JSON had no "counters" array.
        return counterDefinitions;
    }

    /*
    * @param (String) identifier of plugin to load PluginConfiguration
    * @param forceLastValid to force load config of PluginConfiguration
    * @return PluginConfiguration value
    * */
    public PluginConfiguration configForPlugin(String identifier, final boolean forceLastValid) {

        PluginConfiguration configuration;
        // pluginConfigurations is used only after the remote load finished, when the onboard
        // version is not forced and the caller does not force the last valid one. Every other case
        // reads lastValidConfiguration.
        if (remoteConfigurationLoadComplete && !forceOnboardVersion && !forceLastValid) {
            configuration = pluginConfigurations.get(identifier);
        }else {
            configuration = lastValidConfiguration.get(identifier);
        }
        // Never returns null: an unknown identifier gets a new PluginConfiguration for that
        // identifier on each call.
        return null != configuration ? configuration : new PluginConfiguration(identifier);
    }

    /**
     * Observer for the successful load of the configuration file.
     */
    private IEventObserver appConfigurationLoadSuccess = new IEventObserver() {
        // Field initializers run before the constructor body, so this observer exists when the
        // constructor registers it. The same instance must be passed to removeObserver.
        @Override
        public void notifyEvent(Event event) {
            onLoadSuccess();
        }
    };

    /**
     * Observer for the failed load of the configuration file.
     */
    private IEventObserver appConfigurationLoadFailure = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            onLoadFailure();
        }
    };
}
