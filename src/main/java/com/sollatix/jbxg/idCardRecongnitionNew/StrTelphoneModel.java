/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.sollatix.jbxg.idCardRecongnitionNew;

public class StrTelphoneModel {
}
