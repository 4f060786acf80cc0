/*
 * Declares an empty public class in the dynamic-ads package, with no fields or methods.
 */
package com.sytera.dynamicads;

public class WebData {

}
