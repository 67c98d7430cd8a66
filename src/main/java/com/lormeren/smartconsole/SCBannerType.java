package com.lormeren.smartconsole;

/**
 * The banners a console command can act on.
 */
public enum SCBannerType {
    STANDARD, SP_MATCH_START, MP_MATCH_START, SP_MATCH_END, MP_MATCH_END
}
