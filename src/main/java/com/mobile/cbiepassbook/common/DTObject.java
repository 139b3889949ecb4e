package com.mobile.cbiepassbook.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Serializable key-value container backed by a synchronized HashMap. Values may be Strings, nested
 * DTDObjects, maps or arbitrary objects, and the error flag is kept separate from the map.
 */
public class DTObject implements Serializable {
    public static final String ERROR = "error";
	
	private static final long serialVersionUID = -402685876967698341L;

	/**
	 * The synchronized wrapper guards single calls only. Iterating over getKeys or getInternalMap
	 * still needs a lock on the map.
	 */
	protected Map<String, Object> internalStore = Collections
			.synchronizedMap(new HashMap<String, Object>());

	private boolean error = false;

	public boolean hasError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public DTObject() {
	}

	/**
	 * Appends all values from the passed DTObject. 
	 * Use this method if the passed DTObject does not contain any nested DTDObjects.
	 * This method only imports values. It does not wire together any Maps.
	 * This method overwrites pre-existing values, if there is an overlap between keys.
	 * This method resets the DTObject, before appending the values from the source DTObject.
	 * @param source
	 */
	public void importFrom(DTObject source) {
		// Clears this object, including its error flag, before copying. The copy is shallow, so
		// nested DTDObjects and maps become shared between the two objects.
		this.reset();
		this.internalStore.putAll(source.getInternalMap());
	}

	/**
	 * Appends all values to the passed DTObject. 
	 * Use this method if the passed DTObject does not contain any nested DTDObjects.	 
	 * This method only exports values.  It does not wire together any Maps.
	 * This method overwrites pre-existing values, if there is an overlap between keys. 
	 * This method resets the target DTObject, before appending the values from the source DTObject.
	 * @param target
	 */
	public void exportTo(DTObject target) {
		// The target loses its previous entries and its error flag. Values are shared with this
		// object, not copied.
		target.reset();
		target.getInternalMap().putAll(this.internalStore);
	}

	/**
	 * Convenience method for extracting String data from a DTObject. Use this
	 * method to retrieve a String value by specifying a key pattern that
	 * conforms to the following format: key-name
	 * 
	 * @param key String
	 * @return String
	 */
	public String get(String key) {
		// Returns the XML form for a DTDObject value, and null for a missing key or any other
		// value type.
		return (internalStore.get(key) instanceof String) ? (String) internalStore
				.get(key) : (internalStore.get(key) instanceof ValueTransferDetailBean) ? ((ValueTransferDetailBean) internalStore
				.get(key)).getXML() : null;
	}

	/**
	 * Convenience method for setting a String value in a DTObject. Use this
	 * method to store a value into this DTObject by specifying a key pattern
	 * that conforms to the following format: key-name
	 * 
	 * @param key String
	 * @param value String
	 */
	public void set(String key, String value) {
		internalStore.put(key, value);
	}

	/**
	 * Convenience method for extracting a nested DTDObject
	 * stored in the DTObject. Use this method to retrieve a DTDObject by specifying a key pattern that 
	 * conforms to the following format: key-name
	 *  
	 * @param key String
	 * @return DTDObject
     */
	public ValueTransferDetailBean getDTDObject(String key) {
		// Throws ClassCastException if the key holds a non-DTDObject value.
		return (ValueTransferDetailBean) internalStore.get(key);
	}

	/**
	 * Convenience method for setting a nested DTDObject in the DTObject. 
	 * Use this method to store a DTDObject into this DTObject by specifying a key pattern that
	 * conforms to the following format: key-name
	 *  
	 * @param key String
	 * @param dtdObject 
	 */
	public void setDTDObject(String key, ValueTransferDetailBean dtdObject ) {
		internalStore.put(key, dtdObject);
	}
	
	/**
	 * Convenience method for extracting String data from a nested DTDObject
	 * stored in this DTObject. Use this method to retrieve a String value by specifying a key pattern that 
	 * conforms to the following format: key-name, row index, column
	 * index.
	 * The row-index is a number.
	 * The column-index is a number.
	 * 
	 * @param key String
	 * @param row int
	 * @param col int
	 * @return String
	 */
	public String getDTDObject(String key, int row, int col) {
		// A missing key throws NullPointerException, because it is not created on read.
		return ((ValueTransferDetailBean) internalStore.get(key)).getValue(row, col);
	}

	/**
	 * Convenience method for creating a nested DTDObject within this DTObject. 
	 * Use this method to store a String value by specifying a key pattern that conforms to the following format: key-name, row index, column index.
	 * This method creates a DTDObject, if necessary.
	 * The row-index is a number.
	 * The column-index is a number.
	 * 
	 * @param key String
	 * @param row int
	 * @param col int
	 * @param value String
	 */
	public void setDTDObject(String key, int row, int col, String value) {
		// Creates and stores the DTDObject on first write, so later writes to the same key extend
		// the same table.
		ValueTransferDetailBean dtdObject = (ValueTransferDetailBean) internalStore.get(key);
		if ( dtdObject == null) {
			dtdObject = new ValueTransferDetailBean();
			internalStore.put(key, dtdObject);
		}		
		dtdObject.setValue(row, col, value);
	}
	
	/**
	 * Convenience method for extracting String data from a nested DTDObject
	 * stored in this DTObject. Use this method to retrieve a String value by specifying a key pattern that 
	 * conforms to the following format: key-name, row index, column-name.
	 * The row-index is a number.
	 * 
	 * @param key String
	 * @param row int
	 * @param columnName String
	 * @return String
	 */
	
	public String getDTDObject(String key, int row, String columnName) {
		return ((ValueTransferDetailBean) internalStore.get(key)).getValue(row, columnName);
	}

	/**
	 * Convenience method for creating a nested DTDObject within a DTObject. 
	 * Use this method to store a String value by specifying a key pattern that conforms to the following format: key-name, row index, column-name.
	 * This method creates a DTDObject, if necessary.
	 * The row-index is a number.
	 * 
	 * @param key String
	 * @param row int
	 * @param columnName String
	 * @param value String
	 */
	
	public void setDTDObject(String key, int row, String columnName, String value) {
		ValueTransferDetailBean dtdObject  = (ValueTransferDetailBean) internalStore.get(key);
		if ( dtdObject == null) {
			dtdObject = new ValueTransferDetailBean();
			internalStore.put(key, dtdObject);
		}
		dtdObject.setValue(row, columnName, value);
	}
	
	/**
	 * Convenience method for rendering the XML-Document form of a 
	 * nested DTDObject stored in a DTObject. Use this method to retrieve a String value by specifying a key pattern that 
	 * conforms to the following format: key-name
	 *  
	 * @param key String
	 * @return String (containing the XML-Document form of the nested DTDObject)
     */
	public String getXMLDTDObject(String key) {
		return ((ValueTransferDetailBean) internalStore.get(key)).getXML();
	}

	/**
	 * Convenience method for creating a nested DTDObject, 
	 * providing the XMl-Document form as a parameter, within a DTObject. 
	 * Use this method to store a DTDObject into this DTObject by specifying a key pattern that
	 * conforms to the following format: key-name
	 * This method creates a DTDObject, if necessary.
	 * If the DTDObject cannot be parsed from the supplied XML-Document,
	 * then this method will throw an exception.
	 * 
	 * @param key String
	 * @param xml String (containing the XML-Document form of the nested DTDObject)
	 */
	public void setXMLDTDObject(String key, String xml)  throws Exception  {
		// The DTDObject is stored before parsing, so an XML failure leaves an empty or partly
		// filled entry under the key.
		ValueTransferDetailBean dtdObject = (ValueTransferDetailBean) internalStore.get(key);
		if ( dtdObject == null) {
			dtdObject = new ValueTransferDetailBean();
			internalStore.put(key, dtdObject);
		}
		dtdObject.setXML(xml);	
	}

	/**
	 * Convenience method for extracting a nested Map from this DTObject.
	 * Use this method to retrieve a Map value by specifying a key pattern that conforms to the following format: key-name 
	 * 
	 * @param key String
	 * @return Map
	 */
	public Map<String, Object> getMap(String key) {
		// Unchecked cast: any non-map value stored under the key fails here at runtime.
		return (Map<String, Object>) internalStore.get(key);
	}

	/**
	 * Convenience method for inserting a nested HashMap within a DTObject. 
	 * Use this method to store a HashMap by specifying a key pattern that conforms to the following format: key-name
	 *
	 * @param key String
	 * @param map HashMap
	 */
	public void setMap(String key, HashMap<String, Object> map) {
		internalStore.put(key, map);
	}

	/**
	 * Returns the internal map.
	 * 
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getInternalMap() {
		// Returns the live map itself, so changes made through it affect this object.
		return internalStore;
	}

	/**
	 * @param key
	 * @return boolean
	 */
	public boolean containsKey(String key) {
		return internalStore.containsKey(key);
	}

	/**
	 * @param value
	 * @return boolean
	 */
	public boolean containsValue(String value) {
		return internalStore.containsValue(value);
	}

	/**
	 * This method clears all keys and values in the flat-table.
	 *  
	 */
	public void reset() {
		internalStore.clear();
		error = false;
	}

	public void remove(String key) {
		if (internalStore.containsKey(key))
			internalStore.remove(key);
	}

	/**
	 * This is a more generic method for storing data into the flat-table. This
	 * method allows applications to store data of any format.
	 * 
	 * @param key String
	 * @param value Object
	 */
	public void setObject(String key, Object value) {
		internalStore.put(key, value);
	}

	/**
	 * This is a more generic method for extracting data from the flat-table. 
	 * This method allows applications to extract data of any format.
	 * 
	 * @param key String
	 * @return Object
	 */
	public Object getObject(String key) {
		return internalStore.get(key);
	}

	/**
	 * This method extracts the set of keys contained in a DTObject
	 * 
	 * @return Set
	 */
	public Set<String> getKeys() {
		// The key set is a live view of the map.
		return internalStore.keySet();
	}

	public String toXML() {

		StringBuffer xmlBuf = new StringBuffer();

		// Only String values get content. Other values produce empty CDATA elements. Keys are used
		// unescaped as tag names.
		for (String sKey : getKeys()) {
			if (! sKey.equals(DTObject.ERROR)) {
				try {
					xmlBuf.append("<" + sKey + ">");
					xmlBuf.append("<![CDATA[");
					if (getObject(sKey) instanceof String) {
						if (get(sKey) != null) {
							xmlBuf.append(get(sKey).replace("]]>", "]]]]><![CDATA[>"));
						} else {
							xmlBuf.append("");
						}
					}
					xmlBuf.append("]]>");
					xmlBuf.append("</" + sKey + ">");
				} catch (Exception e) {
					// Any failure discards everything built so far, including earlier elements,
					// and the loop then carries on with the remaining keys.
					xmlBuf.setLength(0);
				}
			}
		}
		return xmlBuf.toString();
	}

	/**
	 * Method to provide string representation of DTObject.
	 * 
	 * @return String
	 */
	public String toString() {
		// Uses map order, so the output has no fixed key order.
		return internalStore.toString();

	}

}
