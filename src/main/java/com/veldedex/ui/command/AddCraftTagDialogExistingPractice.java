/*
 * Dialog that lets the user pick a space, then one of that space's practices and a positive or
 * negative kind, to send the selection as an example. Spaces load from the space repository when
 * the dialog area is built. Picking a space reloads the practice combo from the practice
 * repository and clears any earlier practice. The send button is enabled only while both a space
 * and a practice are selected, and callers read the choices through the getters.
 */
package com.veldedex.ui.command;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.domain.repository.ISpaceRepo;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddCraftTagDialogExistingPractice extends TitleAreaDialog {

	private Combo spacesList;
	private Combo craftTagReferenceList;

	/**
	 * Current choices; updatePracticesList resets craftTagReference to null whenever the space
	 * changes.
	 */
	private Space space;
	private CraftTagReference craftTagReference;
	private List<Space> spaces;
	private List<CraftTagReference> currentCraftTagReferences;

	private ISpaceRepo spaceRepo;
	private ICraftTagReferenceRepo craftTagReferenceRepo;

	private CraftTagKindSelection craftTagKindSelection;

	public AddCraftTagDialogExistingPractice(Shell parentShell, ISpaceRepo spaceRepo,
			ICraftTagReferenceRepo craftTagReferenceRepo) {
		super(parentShell);
		this.spaceRepo = spaceRepo;
		this.craftTagReferenceRepo = craftTagReferenceRepo;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Veldedex");
		setMessage("Send selection as an existing practice example", IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// With no spaces the user gets an error and the area is disposed, so no combos and no kind
		// selector are built.
		spaces = spaceRepo.getAllSpaces();
		if (spaces.isEmpty()) {
			VeldedexNotifier.notifyUserError(
					"You don't have any space yet in your organization. Please create or join an existing space");
			area.dispose();
			return area;
		}

		// Two-column grid: each label takes the first column and its combo or control the second.
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		initSpaceComboList(container);
		initCraftTagReferenceComboList(container);

		craftTagKindSelection = new CraftTagKindSelection();
		craftTagKindSelection.setPositiveNegativeRadioTag(container);

		updateValidationButtonStatus();

		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Send example to Veldedex", false);
		// Starts disabled; updateValidationButtonStatus turns it on once both selections exist.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		getButton(IDialogConstants.OK_ID).setTouchEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void updateValidationButtonStatus() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			// Both selections are required; e.g. picking another space clears craftTagReference,
			// so the button turns off until a practice is chosen again.
			if (space != null && craftTagReference != null) {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		} else {
			System.err.println("OK_ID button is null");
		}
	}

	public void initSpaceComboList(Composite container) {
		Label spaceLabel = new Label(container, SWT.NONE);
		spaceLabel.setText("Space");

		spacesList = new Combo(container, SWT.DROP_DOWN);
		GridData dataSpace = new GridData();
		dataSpace.grabExcessHorizontalSpace = true;
		dataSpace.horizontalAlignment = GridData.FILL;
		spacesList.setLayoutData(dataSpace);

		// Sorted with String.compareTo, which is case-sensitive: "beta", "Alpha", "alpha" list as
		// "Alpha", "alpha", "beta". The combo holds names only, so the listener maps the chosen
		// text back to a Space.
		spaces.stream().sorted((s1, s2) -> s1.getName().compareTo(s2.getName())).forEach(s -> spacesList.add(s.getName()));

        spacesList.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
            	space = getSpaceFromName(((Combo) e.getSource()).getText());
            	if(space != null) {
            		updatePracticesList(space);
            	}
            	updateValidationButtonStatus();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
	}

	/**
	 * Exact-name lookup returning the first match in repository order when names repeat; empty
	 * text yields null.
	 */
	private Space getSpaceFromName(String spaceName) {
		if (Strings.isNullOrEmpty(spaceName)) {
			return null;
		} else {
			return spaces.stream().filter(s1 -> s1.getName().equals(spaceName)).findFirst().get();
		}
	}

	public void initCraftTagReferenceComboList(Composite container) {
		Label craftTagLabel = new Label(container, SWT.NONE);
		craftTagLabel.setText("Practice");

		craftTagReferenceList = new Combo(container, SWT.DROP_DOWN);
		GridData dataCraftTagReference = new GridData();
		dataCraftTagReference.grabExcessHorizontalSpace = true;
		dataCraftTagReference.horizontalAlignment = GridData.FILL;
		craftTagReferenceList.setLayoutData(dataCraftTagReference);

		craftTagReferenceList.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
            	String craftTagReferenceText = ((Combo) e.getSource()).getText();
        		// Null comes back only for empty text, and in that case the previously chosen
        		// practice is kept.
        		CraftTagReference selectedCraftTagReference = getCraftTagReferenceFromName(craftTagReferenceText);
        		if (selectedCraftTagReference != null) {
        			craftTagReference = selectedCraftTagReference;
        		} else {
        			System.err.println("Could not find selectedCraftTagReference");
        		}
            	updateValidationButtonStatus();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

		if (space != null) {// Fill the practices when a space is already selected
			updatePracticesList(space);
		}
	}

	private CraftTagReference getCraftTagReferenceFromName(String craftTagReferenceName) {
		if (Strings.isNullOrEmpty(craftTagReferenceName)) {
			return null;
		} else {
			// Searches only the practices of the space last loaded by updatePracticesList.
			return currentCraftTagReferences.stream()
					.filter(s1 -> s1.getName().equals(craftTagReferenceName))
					.findFirst()
					.get();
		}
	}

	private void updatePracticesList(Space space) {
		// Clearing the combo and the stored practice together keeps a practice from the previous
		// space from being sent with the new one.
		craftTagReferenceList.removeAll();
		craftTagReference = null;
		currentCraftTagReferences = craftTagReferenceRepo.getAllCraftTagReferencesInSpace(space.get_id());
		currentCraftTagReferences.stream()
				.sorted((c1, c2) -> c1.getName().compareTo(c2.getName()))
				.forEach(c -> craftTagReferenceList.add(c.getName()));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	// getters
	public Space getSpace() {
		return space;
	}

	public CraftTagReference getCraftTagReference() {
		return craftTagReference;
	}

	/**
	 * Needs the kind selector built in createDialogArea; it is null when no spaces existed.
	 */
	public boolean isPositive() {
		return craftTagKindSelection.isCurrentCraftTagPositive();
	}

}
