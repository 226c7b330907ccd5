/*
 * Builds the "Example type" radio pair that lets the user mark a craft tag as a positive or a
 * negative example, and keeps the current choice in one boolean. Each button stores its own
 * boolean under a shared data key. One listener copies that value into the field, and callers read
 * the field through isCurrentCraftTagPositive. setPositiveNegativeRadioTag must run before the
 * getter means anything; until then the getter returns false.
 */
package com.veldedex.ui.command;

import com.google.common.io.Closeables;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CraftTagKindSelection {
	
	/**
	 * Data key under which each radio button stores whether it stands for a positive example. The
	 * setData calls and the listener must use this same key.
	 */
	private static final String POSITIVE_DATA_FOR_RADIO_BUTTON = "Positive";
	/**
	 * Starts false, becomes true once the positive button is created, and after that follows the
	 * user's clicks.
	 */
	private boolean isCurrentCraftTagPositive;
	
	public void setPositiveNegativeRadioTag(Composite container) {
		
		Label exampleTypeLabel = new Label(container, SWT.NONE);
		exampleTypeLabel.setText("Example type");
		
		// Placing both buttons in one Group makes them a single radio set, so selecting one clears
		// the other.
		Group typeOfTag = new Group(container, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		typeOfTag.setLayout(rowLayout);
		
		// Positive is created first and preselected, so the dialog opens with the positive choice.
		createPositiveRadioButton(typeOfTag);
		createNegativeRadioButton(typeOfTag);
	}
	
	private void createNegativeRadioButton(Group typeOfTag) {
		Button negativeRadioButton = new Button(typeOfTag, SWT.RADIO);
		negativeRadioButton.setText("Negative example");
		negativeRadioButton.setData(POSITIVE_DATA_FOR_RADIO_BUTTON, false);
		
		InputStream inputNegativeTagPic = AddCraftTagDialogNewPractice.class.getResourceAsStream("/resources/icons/gutterNegativeTag.png");
		// The stream is closed right after the image has read it, and closeQuietly ignores any
		// IOException from closing. SWT images hold native resources that garbage collection does
		// not free, so a dispose listener ties the image's life to the button.
		final Image imageNegative = new Image(null, inputNegativeTagPic);
		Closeables.closeQuietly(inputNegativeTagPic);
		negativeRadioButton.addDisposeListener(event -> imageNegative.dispose());

		negativeRadioButton.setImage(imageNegative);
		negativeRadioButton.addSelectionListener(selectionListenerToRadioButton());
	}
	
	private void createPositiveRadioButton(Group typeOfTag) {
		Button positiveRadioButton = new Button(typeOfTag, SWT.RADIO);
		positiveRadioButton.setText("Positive example");
		positiveRadioButton.setData(POSITIVE_DATA_FOR_RADIO_BUTTON, true);
		InputStream inputPositiveTagPic = AddCraftTagDialogNewPractice.class.getResourceAsStream("/resources/icons/gutterPositiveTag.png");
		final Image imagePositive = new Image(null, inputPositiveTagPic);
		Closeables.closeQuietly(inputPositiveTagPic);
		positiveRadioButton.addDisposeListener(event -> imagePositive.dispose());
		
		positiveRadioButton.setImage(imagePositive);
		positiveRadioButton.addSelectionListener(selectionListenerToRadioButton());
		// A programmatic setSelection sends no selection event, so the field is set by hand to
		// match the preselected button.
		positiveRadioButton.setSelection(true);
		isCurrentCraftTagPositive = true;
	}
	
	private SelectionListener selectionListenerToRadioButton() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				// getData returns the Boolean stored when the button was built. For example,
				// Boolean.TRUE gives "true" through toString, and parseBoolean turns that back
				// into true.
				isCurrentCraftTagPositive = Boolean.parseBoolean(source.getData(POSITIVE_DATA_FOR_RADIO_BUTTON).toString());
			}
		};
	}

	public boolean isCurrentCraftTagPositive() {
		return isCurrentCraftTagPositive;
	}

}
