/*
 * Reference definition of a tag: a name, a description, a set of categories and its positive and
 * negative examples. When it is read from JSON, unknown properties are ignored. Categories are
 * kept in a set, so duplicates collapse and insertion order is lost. They are sorted only when
 * they are rendered as text.
 */
package com.veldedex.domain.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldedex.domain.entity.helpers.PositiveNegativeExamples;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CraftTagReference extends Entity {
	private String description;
	private Set<String> categories = new HashSet<>();
	private PositiveNegativeExamples examples;

	public CraftTagReference() {
		super(null);
    }

    public CraftTagReference(String name) {
			super(name);
	}

	/**
	 * categories must be non-null, because Arrays.asList on a null array throws.
	 */
	public CraftTagReference(String name, String description, String[] categories){
		super(name);
		this.setDescription(description);
		this.setCategories(categories);
	}

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	/**
	 * Returns a fresh array, so changes to it do not reach the stored set.
	 */
	public String[] getCategories() { return categories.toArray(new String[0]); }

	public void setCategories(String[] categories) { this.categories = new HashSet<>(Arrays.asList(categories)); }

	public void addCategory(String category){
		categories.add(category);
	}

	public void removeCategory(String category){
		categories.remove(category);
	}

	public PositiveNegativeExamples getExamples() {
		return examples;
	}

	public void setExamples(PositiveNegativeExamples examples) {
		this.examples = examples;
	}

	/**
	 * Needs examples and its positive list to be non-null, or it throws.
	 */
	public boolean hasPositiveExamples() {
		if (examples.getPositive().size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasNegativeExamples() {
		if (examples.getNegative().size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasExamples() {
		if (hasPositiveExamples() || hasNegativeExamples()) {
			return true;
		}
		return false;
	}

	/**
	 * Sorts the categories case-insensitively and joins them with " - ", so name "Loop" with
	 * {"b","A"} gives "Loop [A - b]"; with no categories it returns just the name.
	 */
	public String toStringWithNameAndCategories(){
		StringBuilder categoryNames = new StringBuilder();

		if(categories.size() > 0){
			// This local array shadows the field, so the sort never touches the stored set.
			String[] categories = this.getCategories();
			Arrays.sort(categories, (String::compareToIgnoreCase));
			categoryNames.append(" [");
			int cpt = 1;
			for(String category : categories){
				categoryNames.append(category);

				// The counter only advances while a separator is added, so no separator follows
				// the last category.
				if( cpt < categories.length){
					categoryNames.append(" - ");
					cpt++;
				}
			}
			categoryNames.append("]");
		}

		return name + categoryNames.toString();
	}
}
