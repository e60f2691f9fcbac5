package net.syralia.fw.application;

import java.util.StringTokenizer;

/**
 * Firmware version number helper:
 * 
 * Translates an integer version number to the x.y.z representation
 * and vice versa.
 *  
 *   <li>major version: bits 31-24 (byte)
 *   <li>minor version: bits 23-16 (byte)
 *   <li>revision number: bits 15-8 (byte)
 *   <li>symbolic reference: bits 7-0 (byte)
 *
 */
public class VersionHelper {

	/**
	 * Formats the Integer version to a x.y.z string
	 * @param vers version to reformat
	 * @return String containing version 
	 */
	public static String formatVersion(final Integer vers) {
		return formatVersion(vers.intValue());
	}

	/**
	 * Formats a version integer to the x.y.z form
	 * @param vers version to reformat
	 * @return String containing the version
	 */
	public static String formatVersion(final int vers) {
		int maj = vers >>> 24;
		int min = (vers >> 16) & 0xff;
		int rev = (vers >> 8) & 0xff;
		int ref = vers & 0xff;
		String result = maj + "." + min + "." + rev;
		// The fourth field prints only when nonzero, so 0x01020300 gives "1.2.3".
		if (ref != 0) {
			result += "." + ref;
		}
		return result;
	}
	
	/**
	 * Translates an x.y.z version representation to an integer.
	 * @param vers A String containing version numbers in x.y.z form.
	 * @return Integer containing the version
	 * @throws NumberFormatException when the format is different than x.y.z
	 */
	public static int parseVersion(String vers) {
		int result = 0;
		StringTokenizer st = new StringTokenizer(vers, ".");
		// At most four fields are read. Extra ones are ignored, and missing ones stay 0, so
		// "1.2.3" gives 0x01020300. Each field is masked to 8 bits, so "1.256" gives minor 0.
		for(int nbr = 0; st.hasMoreTokens() && nbr < 4; nbr++) {
			int val = Integer.parseInt(st.nextToken()) & 0xff;
			int mod = 24 - nbr * 8;
			result = result | (val << mod);
		}
		return result;
	}
	
	/**
	 * Empty private constructor because we don't want people
	 * to instantiate directly
	 */
	private VersionHelper() {
		super();
	}

}
