/*
 * Map that remembers key insertion order. Values live in a HashMap, while listKeys records keys in
 * the order put is called, and keySet, valueSet and indexOf follow that list.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dictionary<K,V> implements Serializable {
    private ArrayList<K> listKeys;
    private HashMap<K, V> data;
    public Dictionary(){
        listKeys = new ArrayList<K>();
        data = new HashMap<K, V>();
    }
    public int size(){
        return data.size();
    }
    public boolean containsKey(K key) {return data.containsKey(key);}
    public V get(Object key){
        return data.get(key);
    }
    public int indexOf(K key){
        return listKeys.indexOf(key);
    }
    /**
     * Replaces the value in the map only and leaves listKeys untouched. A key first added through
     * set therefore never appears in keySet, valueSet or indexOf.
     */
    public V set(K key,V value){
        data.remove(key);
        return data.put(key,value);
    }
    public V put(K key, V value){
        listKeys.add(key);
        return data.put(key,value);
    }
    public List<K> keySet(){
        return listKeys;
    }

    public ArrayList<V> valueSet() {
        ArrayList<V> listValues = new ArrayList<V>();
        for (int i = 0; i < listKeys.size(); i++){
            listValues.add(data.get(listKeys.get(i)));
        }
        return listValues;
    }
}
