package com.sollatix.jbxg.constant;

/**
 * HTTP method names are case-sensitive, so these must stay upper-case.
 */
public class HttpMethod {
    /**
     * CloudApi support Method,Not for client access Apis.
     */
    public static final String CLOUDAPI_GET = "GET";

    public static final String CLOUDAPI_POST = "POST";

    public static final String CLOUDAPI_PUT = "PUT";

    public static final String CLOUDAPI_DELETE = "DELETE";
}
