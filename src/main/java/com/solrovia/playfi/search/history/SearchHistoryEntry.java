package com.solrovia.playfi.search.history;

/**
 * Holds one search history term; toString returns the term itself, null included.
 */
public class SearchHistoryEntry {
	
	private String term;
	
	public String getTerm(){
		return term;
	}
	
	@Override
	public String toString(){
		return term;
	}
	
	public void setTerm(String term){
		this.term = term;
	}
}
