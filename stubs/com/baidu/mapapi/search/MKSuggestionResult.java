// Stand-in for the Baidu map search SDK class MKSuggestionResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * The place names suggested for typed text.
 */
public class MKSuggestionResult {
	private final ArrayList<MKSuggestionInfo> suggestions;

	MKSuggestionResult(ArrayList<MKSuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
