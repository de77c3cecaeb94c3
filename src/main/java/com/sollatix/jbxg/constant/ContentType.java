/*
 * Collects Content-Type header strings for form, byte-stream, JSON, text and XML bodies, each
 * declaring UTF-8 as its charset, so callers pass a complete header value.
 */
package com.sollatix.jbxg.constant;

public class ContentType {
    /**
     * CloudApi of content type
     */
    public static final String CLOUDAPI_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    public static final String CLOUDAPI_CONTENT_TYPE_STREAM = "application/octet-stream; charset=UTF-8";

    public static final String CLOUDAPI_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    public static final String CLOUDAPI_CONTENT_TYPE_TEXT = "application/text; charset=UTF-8";

    public static final String CLOUDAPI_CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
}
