/*
 * Renders a plugin configuration as indented, brace-delimited text, walking its triggers in the
 * order getTriggers returns them.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.conditions.ICondition;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;

public class PluginConfigurationDumper {
    public static String dump(PluginConfiguration configuration) {
        StringBuilder builder = new StringBuilder();

        // The header pairs the runtime class name with the object's own toString, e.g.
        // "<PluginConfiguration: ...> {".
        builder.append(String.format(
                "<%s: %s> {\n",
                configuration.getClass().getSimpleName(),
                configuration.toString()
        ));

        builder.append(String.format(
                "\tidentifier: %s, \n", configuration.getIdentifier()
        ));

        builder.append("\ttriggers: {\n");
        // Each trigger adds its name, priority and a nested rules block at two tabs; an empty
        // trigger list leaves only the enclosing braces.
        for (Trigger trigger : configuration.getTriggers()) {
            builder.append(String.format("\t\ttrigger name: %s\n", trigger.getName()));
            builder.append(String.format("\t\tpriority: %d\n", trigger.getPriority()));
            builder.append("\t\trules: {\n");
            builder.append(conditionsAsString(trigger.getRules(), 3));
            builder.append("\t\t}\n");
        }

        builder.append("\t}\n}\n");
        return builder.toString();
    }

    private static String conditionsAsString(ICondition condition, int tabs) {
        return "";
    }
}
