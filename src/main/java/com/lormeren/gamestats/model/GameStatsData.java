/*
 * Tabs, groups and values form a three-level tree of lists. Every lookup is a linear scan
 * comparing names with equals and returning the first match, so duplicate names are accepted but
 * later ones are never found. createGroup and addValue need the named tab or group to exist
 * already, and the values that getValue returns are changed in place.
 */
package com.lormeren.gamestats.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Game statistics: tabs holding groups holding named values. Groups are found by name within
 * their tab and values by name within their group; a lookup that finds nothing returns null.
 */
public class GameStatsData
{
	public static class Tab
	{
		private final String name;
		private final List<Group> groups = new ArrayList<Group>();

		/**
		 * The package-private constructors leave createTab, createGroup and addValue as the only
		 * way to build the tree.
		 */
		Tab(String name) { this.name = name; }

		public String getName() { return name; }

		public List<Group> getGroups() { return groups; }
	}

	public static class Group
	{
		private final String name;
		private final List<Value> values = new ArrayList<Value>();

		Group(String name) { this.name = name; }

		public String getName() { return name; }

		public List<Value> getValues() { return values; }
	}

	/**
	 * A number with an optional text shown after it, such as " (75%)".
	 */
	public static class Value
	{
		private final String name;
		private float value;
		/**
		 * Empty by default, so a value added without a suffix shows only its number.
		 */
		private String suffix = "";

		Value(String name, float value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName() { return name; }

		public float getValue() { return value; }

		public String getSuffix() { return suffix; }

		public void update(float pValue) { value = pValue; }

		public void update(float pValue, String pSuffix)
		{
			value = pValue;
			suffix = pSuffix;
		}

		/**
		 * Adds 1.0, e.g. 4.0 becomes 5.0.
		 */
		public void increment() { value++; }
	}

	private final List<Tab> tabs = new ArrayList<Tab>();

	public List<Tab> getTabs() { return tabs; }

	public void createTab(String tab)
	{
		tabs.add(new Tab(tab));
	}

	public void createGroup(String group, String tab)
	{
		// findTab returns null for an unknown tab, so this line then throws a
		// NullPointerException.
		findTab(tab).groups.add(new Group(group));
	}

	public void addValue(String group, String name, float value, String tab)
	{
		findGroup(group, tab).values.add(new Value(name, value));
	}

	public Value getValue(String group, String name, String tab)
	{
		Group found = findGroup(group, tab);
		if (found != null) {
			for (Value value : found.values) {
				// Names are matched with equals, so a null name passed in never matches.
				if (value.name.equals(name)) { return value; }
			}
		}
		return null;
	}

	private Tab findTab(String tab)
	{
		for (Tab candidate : tabs) {
			if (candidate.name.equals(tab)) { return candidate; }
		}
		return null;
	}

	private Group findGroup(String group, String tab)
	{
		Tab found = findTab(tab);
		if (found != null) {
			for (Group candidate : found.groups) {
				if (candidate.name.equals(group)) { return candidate; }
			}
		}
		return null;
	}
}
