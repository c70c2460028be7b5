package com.solrovia.playfi.juke.ui.search;

import com.solrovia.playfi.sdk.juke.JukeSearchTerm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p> This is a serializable class that holds recent search history.</p>
 */
class RecentSearches implements Serializable {
	
	private ArrayList<JukeSearchTerm> terms = new ArrayList<JukeSearchTerm>();
	
	public void setTerms(ArrayList<JukeSearchTerm> terms) {
		this.terms = terms;
	}
	
	public ArrayList<JukeSearchTerm> getTerms() {
		return terms;
	}
	
	/**
	 * The term moves to the front of the list. An existing entry matched ignoring case is reused,
	 * so the same term is never listed twice.
	 */
	public void addSearchTerm(String term) {
		JukeSearchTerm jukeSearchTerm = new JukeSearchTerm();
		jukeSearchTerm.setSearchTerm(term);
		
		// Look for this search instance if we already have it
		for(JukeSearchTerm t : terms) {
			if(t.getSearchTerm().equalsIgnoreCase(term)) {
				jukeSearchTerm = t;
				break;
			}
		}
		
		terms.remove(jukeSearchTerm);
		terms.add(0, jukeSearchTerm);
		
		// Maximum of 10 items in search history
		if(terms.size() > 10) {
			terms.remove(terms.size()-1);
		}
	}

}
