/*
 * Maps the game variants to fixed strings and to localized display names, with getFromString
 * reversing getString.
 */
package com.lormeren.buraco.model;

import android.content.Context;

import com.galrelio.buraco.R;

public enum BuracoType {
    BURACO, BURACO_FECHADO, BURACO_FECHADO_STBL, TRANCA;

    public static String getString(BuracoType type) {
        String burTypeStr = null;
        switch (type) {
        case BURACO:
            burTypeStr = "BURACO";
            break;
        case BURACO_FECHADO:
            burTypeStr = "BURACO_FECHADO";
            break;
        case BURACO_FECHADO_STBL:
            burTypeStr = "BURACO_FECHADO_STBL";
            break;
        // TRANCA falls here, so both getString and getName return null for it.
        default:
            break;
        }

        return burTypeStr;
    }

    public static String getName(Context context, BuracoType type) {
        String burTypeStr = null;
        switch (type) {
        case BURACO:
            // Display text comes from Android string resources, so it follows the device locale.
            burTypeStr = context.getString(R.string.game_name_aberto);
            break;
        case BURACO_FECHADO:
            burTypeStr = context.getString(R.string.game_name_fechado);
            break;
        case BURACO_FECHADO_STBL:
            burTypeStr = context.getString(R.string.game_name_stbl);
            break;
        default:
            break;
        }

        return burTypeStr;
    }

    /**
     * Only the three names getString produces are recognized; any other string, including
     * "TRANCA", yields null, and a null argument throws NullPointerException from equals.
     */
    public static BuracoType getFromString(String type) {
        if (type.equals("BURACO")) {
            return BURACO;
        }

        if (type.equals("BURACO_FECHADO")) {
            return BURACO_FECHADO;
        }

        if (type.equals("BURACO_FECHADO_STBL")) {
            return BURACO_FECHADO_STBL;
        }

        return null;
    }
}
