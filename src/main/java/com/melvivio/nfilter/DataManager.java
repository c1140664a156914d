/*
 * Keeps encrypted strings by name and hands each one out only once: get and getTable remove what
 * they return. A Hashtable rejects null keys and values, so put throws NullPointerException on
 * either.
 */
package com.melvivio.nfilter;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataManager{
	
	private Hashtable<String,String> hName;	
	public DataManager(){			
		hName = new Hashtable<String,String>();
	}
	
	public void put(String name, String encdata){
		hName.put( name, encdata );	
	}
	
	public String get( String name ){		
		// If the name was never put, or was already taken, get returns null here and toString
		// throws NullPointerException.
		String ret = hName.get( name ).toString();
		hName.remove( name );
		
		if( hName.isEmpty() )
			hName.clear();
		
		return ret;
	}
	
	public Hashtable<String,String> getTable(){
		// The copy is handed out and the original emptied, so a second call returns an empty
		// table.
		Hashtable<String,String> ret = (Hashtable<String, String>) hName.clone();
		hName.clear();
		
		return ret;
	}
	
	public Enumeration<String> keys(){
		return hName.keys();
	}
	
	public void clear(){
		hName.clear();
	}
	
	public boolean isEmpty(){
		return hName.isEmpty();
	}
	

}
