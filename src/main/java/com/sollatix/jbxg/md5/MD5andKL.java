/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.sollatix.jbxg.md5;

public class MD5andKL {
}
