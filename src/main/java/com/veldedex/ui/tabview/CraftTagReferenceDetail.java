/*
 * Shows one craft tag reference in a resizable modal JFace dialog that opens at 950 by 900 pixels.
 * The dialog shows the name in a larger font, the description as HTML, then tabbed positive and
 * negative code examples. createDialogArea draws the name and description from the reference given
 * to the constructor. It then loads a detailed copy from the repository by id and space id, and
 * only that copy supplies the examples. Each non-empty example list gets its own tab folder, with
 * one StyledText tab per example.
 */
package com.veldedex.ui.tabview;

import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.helpers.PositiveNegativeExamples;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CraftTagReferenceDetail extends Dialog {

	private CraftTagReference craftTagReference;
	private Composite container;

	public CraftTagReferenceDetail(Shell parentShell, CraftTagReference craftTagReference) {
		super(parentShell);
		this.craftTagReference = craftTagReference;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base class returns the dialog's content composite, and every widget below is added
		// to it through the container field.
		container = (Composite) super.createDialogArea(parent);

		addCraftTagReferenceDescription();
		ICraftTagReferenceRepo repo = VeldedexInfraService.getCraftTagReferenceRepo();
		// This repository call runs on the thread that builds the dialog, so the dialog area is
		// not finished until the call returns.
		CraftTagReference craftTagReferenceWithExamples = repo.getCraftTagReferenceDetails(craftTagReference.get_id(), craftTagReference.getSpace().get_id());
		// With no detailed copy, the dialog shows only the name and description.
		if(craftTagReferenceWithExamples != null) {
			addExamples(craftTagReferenceWithExamples);
		}

		return container;
	}

	private void addCraftTagReferenceDescription() {

		Label craftTagReferenceLabel = new Label(container, SWT.NONE);
		craftTagReferenceLabel.setText(craftTagReference.getName());
		// make the name label bigger
		FontData[] fontdata = craftTagReferenceLabel.getFont().getFontData();
		// Only the first FontData entry is used, and its height is set to 16 points.
		fontdata[0].setHeight(16);
		Font nameFont = new Font(craftTagReferenceLabel.getDisplay(), fontdata[0]);
		craftTagReferenceLabel.setFont(nameFont);
		// A Font created in code is an OS resource that SWT does not free on its own, so it is
		// disposed together with the label.
		craftTagReferenceLabel.addDisposeListener(event -> nameFont.dispose());

		Browser browser = new Browser(container, SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL, GridData.BEGINNING, true,
				false);
		gridData.heightHint = 150;
		browser.setLayoutData(gridData);
		// JavaScript is off, so the description HTML is displayed without running any scripts it
		// contains.
		browser.setJavascriptEnabled(false);
		browser.setText(craftTagReference.getDescription());
	}

	private void addExamples(CraftTagReference craftTagReferenceWithExamples) {
		// Positive examples are added first, so their label and folder come before the negative
		// ones in the container.
		addPositiveExamples(craftTagReferenceWithExamples);
		addNegativeExamples(craftTagReferenceWithExamples);
	}

	private void addPositiveExamples(CraftTagReference craftTagReferenceWithExamples) {
		if(craftTagReferenceWithExamples.hasPositiveExamples()) {

			Label positiveExamples = new Label(container, SWT.NONE);
			positiveExamples.setText("Positive Examples");

			TabFolder folder = buildTabComponent();

			// Tabs are numbered from one: index 0 becomes "Example 1", index 1 becomes "Example
			// 2".
			for(int i = 0; i < craftTagReferenceWithExamples.getExamples().getPositive().size(); i++) {
				TabItem example = new TabItem(folder, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
				example.setText("Example " + (i+1) );
				example.setControl(displaySourceCode(craftTagReferenceWithExamples.getExamples().getPositive().get(i), folder));
			}	
		}
	}
	
	private void addNegativeExamples(CraftTagReference craftTagReferenceWithExamples) {
		if(craftTagReferenceWithExamples.hasNegativeExamples()) {

			Label negativeExamples = new Label(this.container, SWT.SHADOW_IN);
			negativeExamples.setText("Negative Examples");

			TabFolder folder = buildTabComponent();

			for(int i = 0; i < craftTagReferenceWithExamples.getExamples().getNegative().size(); i++) {
				TabItem example = new TabItem(folder, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
				example.setText("Example " + (i+1) );
				example.setControl(displaySourceCode(craftTagReferenceWithExamples.getExamples().getNegative().get(i), folder));
			}	
		}
	}
	
	private TabFolder buildTabComponent() {
		// Each call adds a new folder at the end of the container, with a height hint of 200
		// pixels and extra horizontal space grabbed.
		TabFolder folder = new TabFolder(container, SWT.V_SCROLL | SWT.SINGLE);
		GridData gridData = new GridData(2052, GridData.BEGINNING, true, false);
		gridData.heightHint = 200;
		folder.setLayoutData(gridData);
		return folder;
	}

	private Control displaySourceCode(PositiveNegativeExamples.Example example,  Composite container) {
		// The text is parented to the folder passed in, because a TabItem only accepts a control
		// whose parent is its own folder. The parameter hides the container field.
		StyledText text = new StyledText(container,  SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text.setLayoutData(new GridData(2820, GridData.BEGINNING, true,
				false));
		text.setText(example.getExampleContent());

		return text;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Focus
	public void setFocus() {
		// Relies on createDialogArea having already set container.
		this.container.setFocus();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(950, 900);
	}		
	
}
