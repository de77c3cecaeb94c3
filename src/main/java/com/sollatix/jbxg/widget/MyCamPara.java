/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.sollatix.jbxg.widget;

public class MyCamPara {
}
