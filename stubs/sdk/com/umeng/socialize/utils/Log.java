/*
 * Stand-in for the Umeng social SDK's log switch (com.umeng.socialize.utils.Log).
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;
}
