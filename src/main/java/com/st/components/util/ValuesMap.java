/*
 * Maps strings to doubles in one static map shared by all callers: numeric text maps to its own
 * value and other text to a sequence number. mergeSettings separately combines two nested setting
 * maps.
 */
package com.st.components.util;

import java.util.HashMap;

public class ValuesMap {
	
	private static HashMap<String, Double> values = new HashMap<String, Double>();
	private static double idx = 1000.0;
	
	public ValuesMap() {
		
	}
	
	public static void add(String val) {
		if (!values.containsKey(val)) {
			try {
				double i = Double.parseDouble(val);
				values.put(val, i);
			}catch(Exception e1) {
				// Si la valeur n'est pas numérique, on la remplace par un identifiant (au-delà de 1000)
				values.put(val, ++idx);
			}
		}
	}

	public static boolean contains(String val) {
		return values.containsKey(val);
	}
	
	public static double get(String val) {
		if (values.containsKey(val)) {
			return values.get(val);
		}
		// A string that was never added yields negative infinity rather than an exception.
		return Double.NEGATIVE_INFINITY;
	}	
	
	public static HashMap<String, HashMap<String, String>> mergeSettings(HashMap<String, HashMap<String, String>> map1, HashMap<String, HashMap<String, String>> map2) {
		if (map2 != null) {
			if (map1 == null) {
				map1 = new HashMap<String, HashMap<String, String>>();
			}
			
			for(String key : map2.keySet()) {
								
				HashMap<String, String> submap2 = map2.get(key);
				HashMap<String, String> submap1 = map1.get(key);
				
				if (submap1 == null) {
					// When map1 lacks the key, map2's inner map itself is stored, so any later
					// merge into map1 changes that same object.
					map1.put(key, submap2);
				}else {
												
					for(String subkey : submap2.keySet()) {
						
						String str2 = submap2.get(subkey);
						String str1 = submap1.get(subkey);
						
						// A non-empty existing value is joined to the new one with ";", e.g. "a"
						// then "b" gives "a;b", and map1 is changed in place.
						if (str1 != null && !str1.isEmpty()) {
							// Si une entrée est déjà définie, alors on ajoute l'autre après avoir mis un ";"
							submap1.put(subkey, str1+";"+str2);
						}else {
							submap1.put(subkey, str2);
						}
					}
					map1.put(key, submap1);
				}
			}
		}

		// An absent or empty result is returned as null, never as an empty map.
		if (map1 != null && !map1.isEmpty()) {
			return map1;
		}

		return null;
	}
}
