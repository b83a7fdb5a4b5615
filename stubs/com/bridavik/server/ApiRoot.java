// Setting that points the Drive, Calendar and weather clients at the local API server (system property api.server)
package com.bridavik.server;

public final class ApiRoot {
    /** For example -Dapi.server=http://127.0.0.1:8642/ ; unset, the clients call the real services. */
    public static final String PROPERTY = "api.server";

    private ApiRoot() {
    }

    /** url with its scheme and host replaced by the setting's, or url itself when the setting is absent. */
    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
