/*
 * Dialog for defining a new practice in a chosen space: a name, an optional description, a
 * positive or negative kind and a set of categories, sent as an example. Spaces come from the
 * space repository, and choosing one refills the list of that space's existing categories from the
 * practice repository. Categories are added by double-clicking existing ones or typing new ones,
 * removed by double-clicking, and the categories array is resynced after each change. The send
 * button is enabled only with a space selected and a non-empty name. Listeners copy widget values
 * into fields that the getters return.
 */
package com.veldedex.ui.command;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.domain.repository.ISpaceRepo;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddCraftTagDialogNewPractice extends TitleAreaDialog {

	/**
	 * Maximum description length in characters, enforced through setTextLimit.
	 */
	private static final int DESCRIPTION_MAX_LENGTH = 5000;

	// Widgets
	private Text craftTagReferenceNameField;
	private Text craftTagReferenceDescriptionField;
	private Text newCategoryTextField;

	private List categoriesToUseList;
	private List existingCategoriesList;

	private CraftTagKindSelection craftTagKindSelection;

	// Input
	private Space space;
	/**
	 * Both stay null until their text field is first edited; the description is never required for
	 * sending.
	 */
	private String craftTagReferenceName;
	private String craftTagReferenceDescription;
	/**
	 * Starts empty so getCategories never returns null; replaced by a fresh item array after each
	 * add or remove.
	 */
	private String[] categories = new String[] {};
	
	private java.util.List<Space> spaces;
	
	private ISpaceRepo spaceRepo;
	private ICraftTagReferenceRepo craftTagReferenceRepo;

	public AddCraftTagDialogNewPractice(Shell parentShell, ISpaceRepo spaceRepo, ICraftTagReferenceRepo craftTagReferenceRepo) {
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
		// Without spaces the user is notified and the area disposed, so no widgets and no kind
		// selector exist.
		spaces = spaceRepo.getAllSpaces();
		if (spaces.size() == 0) {
			VeldedexNotifier.notifyUserError(
					"You don't have any space yet in your organization. Please create or join an existing space");
			area.dispose();
			return area;
		}

		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		// Each init adds a label then its control to the two-column grid, so this order is the
		// on-screen order.
		initSpaceComboList(container);
		initCraftTagReferenceTextNameField(container);
		initCraftTagReferenceTextDescriptionField(container);
		initPositiveNegativeKind(container);
		initCategoriesFields(container);

		updateValidationButtonStatus();

		return area;
	}

	private void initPositiveNegativeKind(Composite container) {
		craftTagKindSelection = new CraftTagKindSelection();
		craftTagKindSelection.setPositiveNegativeRadioTag(container);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID, "Send example to Veldedex", false);
		// Starts disabled until a space and a name are present.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		getButton(IDialogConstants.OK_ID).setTouchEnabled(false);
	}

	private void updateValidationButtonStatus() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			// isNullOrEmpty rejects only null and "", so a name made only of spaces, such as " ",
			// still enables the button.
			boolean enabledButton = space != null && !Strings.isNullOrEmpty(craftTagReferenceName);
			getButton(IDialogConstants.OK_ID).setEnabled(enabledButton);
		} else {
			System.err.println("OK_ID button is null");
		}
	}

	public void initSpaceComboList(Composite container) {
		Label spaceLabel = new Label(container, SWT.NONE);
		spaceLabel.setText("Space");

		Combo spacesList = new Combo(container, SWT.DROP_DOWN);
		GridData dataSpace = new GridData();
		dataSpace.grabExcessHorizontalSpace = true;
		dataSpace.horizontalAlignment = GridData.FILL;
		spacesList.setLayoutData(dataSpace);

		// Case-sensitive sort by name; the combo holds names only, and getSpaceFromName maps the
		// chosen text back to a Space.
		spaces.stream().sorted((s1, s2) -> s1.getName().compareTo(s2.getName())).forEach(s -> spacesList.add(s.getName()));

        spacesList.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
            	space = getSpaceFromName(((Combo) e.getSource()).getText());
            	// A new space replaces the existing-categories list but leaves categories already
            	// chosen for the practice untouched.
            	if(space != null) {
            		updateCategoriesList(space);
            	}
            	updateValidationButtonStatus();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
	}

	private Space getSpaceFromName(String spaceName) {
		if (Strings.isNullOrEmpty(spaceName)) {
			return null;
		} else {
			// Exact-name lookup; with duplicate names the first Space in repository order wins.
			return spaces.stream().filter(s1 -> s1.getName().equals(spaceName)).findFirst().get();
		}
	}

	
	
	public void initCraftTagReferenceTextNameField(Composite container) {
		Label craftTagLabel = new Label(container, SWT.NONE);
		craftTagLabel.setText("Name your Practice");

		craftTagReferenceNameField = new Text(container, SWT.BORDER);
		craftTagReferenceNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The name is stored before validating because the button check reads the field,
				// not the widget.
				updateCraftTagReferenceName();
				updateValidationButtonStatus();
			}
		});
		GridData dataCraftTagReference = new GridData();
		dataCraftTagReference.grabExcessHorizontalSpace = true;
		dataCraftTagReference.horizontalAlignment = GridData.FILL;
		craftTagReferenceNameField.setLayoutData(dataCraftTagReference);
	}

	public void initCraftTagReferenceTextDescriptionField(Composite container) {
		Label descriptionLabel = new Label(container, SWT.NONE);
		descriptionLabel.setText("Description");

		craftTagReferenceDescriptionField = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		craftTagReferenceDescriptionField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		craftTagReferenceDescriptionField.setTextLimit(DESCRIPTION_MAX_LENGTH);
		craftTagReferenceDescriptionField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateCraftTagReferenceDescription();
			}
		});
		// This layout data replaces the one set just above and sizes the box to five text lines,
		// e.g. 5 × a 15-pixel line height = 75 pixels.
		GridData dataCraftTagReference = new GridData();
		dataCraftTagReference.grabExcessHorizontalSpace = true;
		dataCraftTagReference.horizontalAlignment = GridData.FILL;
		dataCraftTagReference.heightHint = 5 * craftTagReferenceDescriptionField.getLineHeight();
		craftTagReferenceDescriptionField.setLayoutData(dataCraftTagReference);
	}

	private void updateCraftTagReferenceName() {
		craftTagReferenceName = craftTagReferenceNameField.getText();
	}

	private void updateCraftTagReferenceDescription() {
		craftTagReferenceDescription = craftTagReferenceDescriptionField.getText();
	}

	/**
	 * Replaces the existing-categories list with the space's categories in repository order; a
	 * null space leaves it unchanged.
	 */
	private void updateCategoriesList(Space space) {
		if (space != null) {
			existingCategoriesList.removeAll();
			java.util.List<String> categoriesInSpace = craftTagReferenceRepo.getAllCategoriesInSpace(space.get_id());
			for(String category: categoriesInSpace) {
				existingCategoriesList.add(category);
			}
		}
	}

	private void initCategoriesFields(Composite container) {
		initNewCategoryField(container);
		initCurrentCategoriesForCraftTagReference(container);
		initExistingCategoriesInSpace(container);

		// No space is chosen yet while the dialog is built, so this call does nothing; the list
		// fills on the first space selection.
		updateCategoriesList(space);
	}

	private void initCurrentCategoriesForCraftTagReference(Composite container) {
		Label categoriesLabel = new Label(container, SWT.NONE);
		categoriesLabel.setText("Current Categories (double click to remove)");

		categoriesToUseList = new List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		categoriesToUseList.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		categoriesToUseList.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				// Only the first selected item is removed, even though the list allows multiple
				// selection.
				if (categoriesToUseList.getSelection().length > 0) {
					String selectedCategory = categoriesToUseList.getSelection()[0];
					removeCategoryFromList(selectedCategory);
				}
			}
		});
	}

	private void initExistingCategoriesInSpace(Composite container) {
		Label existingCategoriesLabel = new Label(container, SWT.NONE);
		existingCategoriesLabel.setText("Existing Categories (double click to add)");

		existingCategoriesList = new List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
		// Five rows tall, based on the list's item height.
		data.heightHint = 5 * existingCategoriesList.getItemHeight();
		existingCategoriesList.setLayoutData(data);

		existingCategoriesList.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				// Adds the first selected entry; addCategoryToList skips it if already chosen.
				if (existingCategoriesList.getSelection().length > 0) {
					String selectedCategory = existingCategoriesList.getSelection()[0];
					addCategoryToList(selectedCategory);
				}
			}
		});
	}

	private void initNewCategoryField(Composite container) {
		Label newCategoryLabel = new Label(container, SWT.NONE);
		newCategoryLabel.setText("Add new Category");

		Group addNewCategory = new Group(container, SWT.NONE);
		addNewCategory.setLayout(new RowLayout(SWT.HORIZONTAL));
		newCategoryTextField = new Text(addNewCategory, SWT.BORDER);
		Button addNewCategoryButton = new Button(addNewCategory, SWT.PUSH);
		addNewCategoryButton.setText("Add category");

		addNewCategoryButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {// click, or Space on the focused button
				addNewCategoryToList();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void addNewCategoryToList() {
		String newCategory = newCategoryTextField.getText();
		// The field is cleared before adding, so it ends blank even when addCategoryToList rejects
		// empty or duplicate text.
		newCategoryTextField.setText("");
		addCategoryToList(newCategory);
	}

	private void addCategoryToList(String category) {
		// Rejects empty text and exact duplicates: adding "UI" twice keeps one entry, while "ui"
		// counts as a separate one. categories is then resynced from the widget.
		if (!Strings.isNullOrEmpty(category) && !Arrays.asList(categoriesToUseList.getItems()).contains(category)) {
			categoriesToUseList.add(category);
			categories = categoriesToUseList.getItems();
		}
	}

	private void removeCategoryFromList(String category) {
		if (!Strings.isNullOrEmpty(category)
				&& Arrays.asList(categoriesToUseList.getItems()).contains(category)) {
			// List.remove(String) removes the first equal item; only one can exist because adding
			// rejects duplicates.
			categoriesToUseList.remove(category);
			categories = categoriesToUseList.getItems();
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	// getters
	public Space getSpace() {
		return space;
	}

	public String getCraftTagReferenceName() {
		return craftTagReferenceName;
	}

	public String getCraftTagReferenceDescription() {
		return craftTagReferenceDescription;
	}

	/**
	 * Needs the dialog area built with at least one space; otherwise the kind selector is null.
	 */
	public boolean isPositive() {
		return craftTagKindSelection.isCurrentCraftTagPositive();
	}

	/**
	 * Chosen categories in list order; empty, not null, when none were added.
	 */
	public String[] getCategories() {
		return categories;
	}
}
