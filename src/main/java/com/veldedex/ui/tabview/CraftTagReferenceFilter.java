package com.veldedex.ui.tabview;

import com.veldedex.domain.entity.CraftTagReference;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class CraftTagReferenceFilter extends ViewerFilter {
	private String searchString;

	// the search text is used as a regular expression matched anywhere in the name, as plain text when it is none
	public void setSearchText(String s) {
		// String.matches must match the whole name, so the text is wrapped in ".*" to find it
		// anywhere.
		this.searchString = ".*" + s + ".*";
		try {
			Pattern.compile(searchString);
		} catch (PatternSyntaxException e) {
			// Text that does not compile as a regex, such as "get(", is quoted and then matched
			// literally.
			this.searchString = ".*" + Pattern.quote(s) + ".*";
		}
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Before any search text has been set, every element passes.
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		CraftTagReference p = (CraftTagReference) element;
		if (p.getName().matches(searchString)) {
				return true;
		}
		
		return false;
	}
}
