/*
 * Holds a user-type string in a public static field that is not final, so any code can reassign
 * it.
 */
package com.galvedex.yxgj.config;

public class DataConfig {

	public static String USER_TYPE_STORE = "store";

}
