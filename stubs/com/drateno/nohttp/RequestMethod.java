/*
 * Stand-in for the vendored NoHttp client: a small replacement over HttpURLConnection.
 */
package com.drateno.nohttp;

public enum RequestMethod {
    POST
}
