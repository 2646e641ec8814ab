/*
 * Keeps a set of strings and answers lookups against it: search returns each stored term that
 * contains the given text, and get returns the text itself only when it is stored exactly. Because
 * terms is a HashSet, duplicates collapse and results come back in hash order, not in the order
 * they were added.
 */
package com.st.components.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StringSearchable implements Searchable{
    public Set<String> terms;
    
    private boolean ignoreCase =false;
    public StringSearchable(List terms){
        this.terms = new HashSet<String>();
        this.terms.addAll(terms);
    }
    
    @Override
    public Collection search(Object value){
        List founds = new ArrayList();
        // Any value that is not a String, null included, yields an empty list rather than an
        // error.
        if (value instanceof String search) {
            Iterator it = terms.iterator() ;
            while( it.hasNext() ) {
                String s = (String) it.next();
                if (!ignoreCase) {
                    if ( s.indexOf(search) != -1 ) {
                        founds.add(s);
                    }
                }
                else {
                    // Both sides are lowercased, so with ignoreCase set, "Abc" matches the search
                    // "aB".
                    if (s.toLowerCase().contains(search.toLowerCase())) {
                        founds.add(s);
                    }
                }
            }
        }
        return founds;
    }
    
    @Override
    public Collection  get(Object value){
        List founds = new ArrayList();
        if ((value instanceof String) && (terms.contains(value)) ){
            founds.add(value);
        }
        return  founds;
    }
    
    @Override
    public void addItemList(List list){
        terms.addAll(list);
    }
    
    public void addItem(String item){
        terms.add(item);
    }
    
    public boolean getIgnoreCase() {
        return ignoreCase;
    }
    
    public void setIgnoreCase(boolean state) {
        ignoreCase = state ;
    }
    
    @Override
    public void clearAll()
    {
        terms.clear() ;
    }
    
}
