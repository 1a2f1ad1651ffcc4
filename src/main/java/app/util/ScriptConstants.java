/*
 * Mutable static script strings, one per named site, that stay null until something assigns them.
 */
package app.util;

public class ScriptConstants {

	public static String FACEBOOK_SCRIPT;
	
	public static String FACEBOOK_SCRIPT_2;
	
	public static String INSTAGRAM_SCRIPT;
	
	public static String TWITTER_SCRIPT;
	
	public static String Dailymotion;

}
