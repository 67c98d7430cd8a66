package com.galrelio.help;

import com.galrelio.buraco.R;

/**
 * Shows the local help page regras.html.
 */
public class Rules extends FAQ {

    public Rules() {
        super("regras.html", R.string.rules);
    }
}
