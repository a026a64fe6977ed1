/*
 * Stand-in for the app store's page of the app (an app store: a plain stand-in), as
 * util/AppVersionCheck reads it: https://play.google.com/store/apps/details?id=APP_ID, a page
 * that names the version on sale as the text of the element after "softwareVersion". It lists
 * the version it is given (the start gives -Dstore.version) for the application id it is given,
 * and answers 404 for any other id. For tests and manual runs only.
 *
 * It is served on FotaStandIn's HTTPS listener, whose certificate names play.google.com, so the
 * app reaches it through the same HTTPS proxy setting and trust store as the firmware server.
 */
package com.cyrero.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class StoreStandIn {

    private final String appId;
    private final String version;

    private StoreStandIn(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    /** Lists the app appId at this version on the server's listener. */
    public static void publish(FotaStandIn server, String appId, String version) {
        server.serve("/store/apps/details", new StoreStandIn(appId, version)::page);
    }

    private void page(HttpExchange ex) throws IOException {
        try {
            String id = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
            if (!appId.equals(id)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] page = ("<html><head><title>" + appId + "</title></head><body>"
                    + "<div itemprop=\"softwareVersion\">" + version + "</div></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
        } finally {
            ex.close();
        }
    }
}
