package com.jalnolin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The strings of a binary XML file's string pool, by their index in the pool.
 */
public class StringPool {
	/**
	 * LinkedHashMap keeps the pool order. Keys run 0 to count-1 as parse puts them.
	 */
	public Map<Integer, String> strings = new LinkedHashMap<Integer, String>();
}
