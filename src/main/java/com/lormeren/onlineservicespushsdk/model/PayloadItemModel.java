package com.lormeren.onlineservicespushsdk.model;

import java.io.Serializable;

/**
 * One item of the invite data's "payload" list. The notification does not read its contents; the
 * raw JSON goes on to the game in the "payload" extra.
 */
public class PayloadItemModel implements Serializable {
}
