package com.galrelio.util;

/**
 * Points the hosts the code names elsewhere. The setting of a host is the system property
 * "buraco.host." followed by the host name, holding the scheme, host and port to use instead,
 * e.g. buraco.host.www.cardportal.example = http://localhost:54321.
 */
public class HostSettings
{
    public static final String PREFIX = "buraco.host.";

    /**
     * @param url a URL as written in the code, format placeholders allowed after the host
     * @return the URL with its scheme and host replaced by the host's setting, unchanged without one
     */
    public static String resolve(String url)
    {
        int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
        {
            end++;
        }
        String host = url.substring(start, end);
        int colon = host.indexOf(':');
        String setting = System.getProperty(PREFIX + (colon < 0 ? host : host.substring(0, colon)));
        return setting == null ? url : setting + url.substring(end);
    }
}
