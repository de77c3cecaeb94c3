/*
 * Holds the two URL scheme prefixes, each ending in ://, for building request addresses.
 */
package com.sollatix.jbxg.constant;

public class HttpSchema {
    /**
     * CloudApi support schema
     */
    public static final String CLOUDAPI_HTTP = "http://";

    public static final String CLOUDAPI_HTTPS = "https://";

}
