package com.lormeren.billing;

/**
 * In-app purchases. There is no store behind it, so nothing is ever purchased.
 */
public class BillingManager {
    private static BillingManager instance;

    public static BillingManager instance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public boolean removeAdsPurchased() {
        return false;
    }
}
