package com.st.components.util;

import java.util.ArrayList;
import java.util.Collections;

public class ListUtils {
	/**
	 * Convert an ArrayList to String
	 *  
	 * @param arraylist
	 * @param separator
	 * @return the output string
	 */
	public static String convertToString(ArrayList<String> arraylist,String separator){		
		// The separator is added only once ret is non-empty, so ["", "b"] joined with "," gives
		// "b".
		String ret="";
		for (Object item : arraylist) {
			if (!ret.isEmpty())
				ret=ret+separator;
			ret=ret+item.toString();
		}
		return ret;
	}
	
	/**
	 * Sorts the caller's list in place. On ties the smaller value wins, for example [10,20] with
	 * 15 gives 10. An empty list returns val.
	 */
	public static int getClosestValue(ArrayList<Integer> list, int val){
		int closest = val; 
		int diff = Integer.MAX_VALUE; 
		int d;
		Collections.sort(list);
		for(int v : list){
			d = Math.abs(v - val); 
			if(d < diff){
				diff = d; 
				closest = v; 
			}
		}
		return closest;
	}

	/**
	 * From list of value, searches the closest value below or equal to 'val' 
	 * @param list a sorted list of values (list must be sorted)
	 * @param val target value
	 * @return Closest value (from list) below or equal to value
	 */
	public static int getClosestDownValue(ArrayList<Integer> list, int val){
		if (list.isEmpty()) {
			return val;
		}
		int closest = list.get(0);
		for(int i=list.size()-1; i>=0; i--){
			closest = list.get(i);
			if (closest <= val) {
				break;
			}
		}
		return closest;
	}

	
	/**
	 * From list of value, searches the closest value above or equal to 'val' 
	 * @param list a sorted list of values (list must be sorted)
	 * @param val target value
	 * @return Closest value (from list) above or equal to value
	 */
	public static int getClosestUpperValue(ArrayList<Integer> list, int val){
		if (list.isEmpty()) {
			return val;
		}
		int closest = list.get(0);
		for(int i=0; i<list.size(); i++){
			closest = list.get(i);
			if (closest >= val) {
				break;
			}
		}
		return closest;
	}	
}
