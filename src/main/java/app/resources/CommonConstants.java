/*
 * Shared constants: a UTC TimeZone and a reusable zero-length String array.
 */
package app.resources;

import java.util.TimeZone;

public interface CommonConstants {

	TimeZone utcZone = TimeZone.getTimeZone("UTC");
	String[] emptyStringArray = new String[0];

}
