/*
 * Compares dotted version strings numerically, returning 1, -1 or 0 when the first is newer, older
 * or equal.
 */
package com.zenlabex.android.bdd.zon.util;

import java.util.Arrays;
import java.util.List;

public class VersionComparator {

	/**
	 * @return revision == 0 => ver1 == ver2
	 * @return revision == 1 => ver1 > ver2
	 * @return revision == -1 => ver1 < ver2
	 */
	public static int compareVersions(String versionString1, String versionString2) {
		int revision = 0;
		String ver1 = versionString1.replaceAll("\\s", "");
		String ver2 = versionString2.replaceAll("\\s", "");
		String[] version1 = ver1.split("\\.");
		String[] version2 = ver2.split("\\.");
		
		List<String> listVer1 = Arrays.asList(version1);
		List<String> listVer2 = Arrays.asList(version2);
		
		int i = 0;
		
		// Walks the parts by index, treating a side that has run out as absent. An extra part
		// decides only when it is above zero, so "1.2" equals "1.2.0", and "1.10" beats "1.9"
		// because 10 > 9.
		while (true) {
			
			Double n1 = null;
			Double n2 = null;
			
			try {
				// A part that is not a number throws NumberFormatException, which is not caught
				// here.
				n1 = Double.parseDouble(listVer1.get(i));
			}
			catch (IndexOutOfBoundsException e) {
			}
			
			try {
				n2 = Double.parseDouble(listVer2.get(i));
			}
			catch (IndexOutOfBoundsException e) {
			}

			if (n1 != null && n2 != null) {
				if (n1 > n2) {
					revision = 1;
					break;
				}
				if (n1 < n2) {
					revision = -1;
					break;
				}
			}
			else if (n2 == null && n1 != null) {
				if (n1 > 0) {
					revision = 1;
					break;
				}
			}
			else if (n1 == null && n2 != null) {
				if (n2 > 0) {
					revision = -1;
					break;
				}
			}
			else {
				revision = 0;
				break;
			}
			
			i++;
		}
		
		return revision;
	}
	
}
