/*
 * Holds request and reply values in one string-keyed HashMap, whether they are plain strings,
 * ValueTransferDetailBean tables, maps or any other object. ServerCommunicator.execute reads every
 * entry through get, so any entry that is posted must be a string. importFrom and exportTo replace
 * the target's contents with a shallow copy of the source's entries, and toXML renders the string
 * entries as CDATA elements. The error flag sits outside the map and is changed only through
 * setError and reset.
 */
package com.mobile.cbiepassbook.common;

import com.mobile.cbiepassbook.RegularConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ValueTransferBean implements Serializable {
	public static final String ERROR = "error";
	private static final long serialVersionUID = -402685876967698341L;
	private HashMap<String, Object> valueStore = new HashMap<String, Object>();
	private boolean error = false;
	public boolean hasError(){	
		return error;
	}
	public void setError(boolean error){
		this.error = error;
	}
	/**
	 * Because reset runs before the copy, importing from the same bean empties it.
	 */
	public void importFrom(ValueTransferBean valueTransferBean){
 		reset();
		this.valueStore.putAll(valueTransferBean.getInternalMap());
	}
	public void exportTo(ValueTransferBean valueTransferBean){
		valueTransferBean.reset();
		valueTransferBean.getInternalMap().putAll(this.valueStore);		
	}		
	/**
	 * Casts to String, so a key that holds a detail bean or map throws ClassCastException. A
	 * missing key gives null.
	 */
	public String get(String key){
		return (String) this.valueStore.get(key);
	}
	public void set(String key, String value){
		this.valueStore.put(key, value);
	}
	
	public ValueTransferDetailBean getDetailBean(String key){
		return (ValueTransferDetailBean)this.valueStore.get(key);
	}
	public void setDetailBean(String key, ValueTransferDetailBean value){
		this.valueStore.put(key, value);
	}

	/**
	 * Throws NullPointerException when no detail bean is stored under key. The matching setter
	 * creates the bean on demand instead.
	 */
	public String getDetailBean(String key, int row, int col){
		ValueTransferDetailBean detailBean = (ValueTransferDetailBean)this.valueStore.get(key);
		return detailBean.getValue(row, col);
	}	
	public void setDetailBean(String key, int row, int col, String value){
		ValueTransferDetailBean detailBean = (ValueTransferDetailBean)this.valueStore.get(key);
		if(detailBean==null) {
			detailBean = new ValueTransferDetailBean();
			this.valueStore.put(key, detailBean);
		}
			
		detailBean.setValue(row, col, value);
	}	
	public String getDetailBean(String key, int row, String colKey){
		ValueTransferDetailBean detailBean = (ValueTransferDetailBean)this.valueStore.get(key);
		return detailBean.getValue(row, colKey);
	}	
	public void setDetailBean(String key, int row, String colKey, String value){
		ValueTransferDetailBean detailBean = (ValueTransferDetailBean)this.valueStore.get(key);
		if(detailBean==null) {
			detailBean = new ValueTransferDetailBean();
			this.valueStore.put(key, detailBean);
		}
		detailBean.setValue(row, colKey, value);
	}	
	/**
	 * A missing detail bean gives RegularConstants.NULL instead of throwing, unlike the row and
	 * column getters.
	 */
	public String getXMLString( String key ){
		ValueTransferDetailBean detailBean = ( ValueTransferDetailBean ) this.valueStore.get(key);
		if( detailBean == null )
			return RegularConstants.NULL;
		return detailBean.getXML();
	}
	public void setXMLString( String key, String xml ) throws Exception {
		ValueTransferDetailBean detailBean = ( ValueTransferDetailBean ) this.valueStore.get(key);
		if( detailBean == null ) {
			detailBean = new ValueTransferDetailBean();
			this.valueStore.put( key, detailBean );
		}
		detailBean.setXML( xml );
	}
	public Map<String,Object> getMap(String key){
		return (Map<String, Object>) this.valueStore.get(key);
	}
	public void setMap(String key, HashMap<String, Object> map){
		this.valueStore.put(key, map);
	}

	
	/**
	 * Returns the live map, so changes made through it, or through the key set from getKeys, act
	 * on this bean.
	 */
	public Map<String, Object> getInternalMap(){
		return this.valueStore;
	}

	public boolean containsKey( String key ){
		return this.valueStore.containsKey( key );
	}	
	
	public boolean containsValue( String value ) {
		return this.valueStore.containsValue( value );
	}
	
	public void reset(){
		this.valueStore.clear();
		this.error=false;
	}
	public void remove(String key){
		if(this.valueStore.containsKey(key)){
			this.valueStore.remove(key);
		}
	}
	public void setObject(String key, Object value){
		this.valueStore.put(key, value);
	}
	public Object getObject(String key){
		return this.valueStore.get(key);
	}
	
	public Set<String> getKeys() {
		return this.valueStore.keySet();
	}
	/**
	 * Writes each entry except the error key as <key><![CDATA[...]]></key> in HashMap order, with
	 * no root element. Entries that are not strings, and null values, become an empty CDATA
	 * section.
	 */
	public String toXML() {
		StringBuffer str = new StringBuffer();
		Iterator<String> keyIterate = getKeys().iterator();
		String key;
		while (keyIterate.hasNext()) {
			key = keyIterate.next();
			if ( !key.equals( ServerCommunicatorConstants.ERROR ) ) {
				str.append( "<" );
				str.append( key );
				str.append( ">" );
				str.append( "<![CDATA[" );
				if( this.getObject(key) instanceof String) {
					if( this.get( key ) != null ) {
						// Splits any "]]>" across two CDATA sections, so "a]]>b" becomes
						// "a]]]]><![CDATA[>b" and the section can't end early.
						str.append( this.get( key ).replace( "]]>", "]]]]><![CDATA[>" ) );
					}
					else {
						str.append( "" );
					}	
				}				
				str.append( "]]>" );
				str.append( "</" );
				str.append( key );
				str.append( ">" );
			}
		}
		return str.toString(); 
	}
	@Override
	public String toString(){
		return valueStore.toString();
	}
	
}
