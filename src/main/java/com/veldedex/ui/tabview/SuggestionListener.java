/*
 * Callback that delivers a fresh list of suggestions to whatever displays them.
 */
package com.veldedex.ui.tabview;

import com.veldedex.domain.entity.CraftTagReferenceSuggestion;

import java.util.List;

public interface SuggestionListener {
	void updateSuggestions(List<CraftTagReferenceSuggestion> suggestions);
}
