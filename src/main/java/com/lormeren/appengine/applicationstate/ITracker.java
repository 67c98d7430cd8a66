package com.lormeren.appengine.applicationstate;

import java.util.Map;

/**
 * A tracker of the application state, whose values are kept as a map.
 */
public interface ITracker {
    Map<String, Object> getValuesAsMap();
}
