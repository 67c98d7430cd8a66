/*
 * Turns one trigger JSON object into a Trigger with its name, optional priority and optional
 * rules, returning null rather than throwing when the JSON is unusable.
 */
package com.lormeren.appengine.configuration.builders;

import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.triggers.Trigger;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerBuilder {
    public static Trigger fromJsonArray(JSONObject json) {
        try {
            // A missing "triggerName" throws here, which ends in the catch block and a null
            // result.
            String name = json.getString("triggerName");

            if (null == name) {
                return null;
            }

            // Default used when "priority" is absent, so {"triggerName":"a"} gets 100.
            int priority = 100;

            if (json.has("priority")) {
                priority = json.getInt("priority");
            }

            JSONObject rulesJson = json.optJSONObject("rules");

            Trigger trigger = new Trigger(name);

            // A missing, non-object or empty "rules" leaves the trigger without rules.
            if (null != rulesJson && rulesJson.length() > 0) {
                trigger.setRules(ConditionBuilder.fromJsonObject(rulesJson));
            }

            // A priority of 0 is not passed on, so the trigger keeps its constructor value.
            if (priority != 0) {
                trigger.setPriority(priority);
            }

            return trigger;
        } catch (JSONException e) {
            Logger logger = Logger.getLogger(
                    "AppEngine",
                    TriggerBuilder.class.getName()
            );

            logger.error(e, e.getMessage());
            return null;
        }
    }
}
