/*
 * Immutable bundle of a craft tag, its practice reference and the file workshop. The tagging
 * commands build it after their dialog closes and pass it to the space repository in a single
 * call.
 */
package com.veldedex.ui.dialog;

import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.FileWorkshop;

public class TagPracticeDialogResult {

	private final CraftTag craftTag;
	private final CraftTagReference craftTagReference;
	private final FileWorkshop fileWorkshop;

	public TagPracticeDialogResult(CraftTag craftTag,
			CraftTagReference craftTagReference, FileWorkshop fileWorkshop) {
		super();
		this.craftTag = craftTag;
		this.craftTagReference = craftTagReference;
		this.fileWorkshop = fileWorkshop;
	}

	public CraftTag getCraftTag() {
		return craftTag;
	}

	public CraftTagReference getCraftTagReference() {
		return craftTagReference;
	}

	public FileWorkshop getFileWorkshop() {
		return fileWorkshop;
	}

}
