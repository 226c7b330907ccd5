/*
 * Builds a tab folder with four tabs (practices, workshops, battles and suggestions), each filled
 * by a component that implements TabItemListener, and forwards tab switches to the chosen
 * component. Each configure method creates its component on the folder, sets the component's group
 * as the tab control, and records the component in tabIndex under the tab's text, which the
 * selection listener later uses to find it. The suggestions component is also registered with the
 * SuggestionsManager singleton and unregistered when its control is disposed. The
 * selection-injection and part-listener methods receive events but change no state.
 */
package com.veldedex.ui.tabview;

import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.domain.repository.ICraftWorkshopSessionRepo;
import com.veldedex.ui.suggestions.SuggestionsManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public class VeldedexView extends ViewPart implements FocusListener, IPartListener2 {

	private TabFolder folder;
	/**
	 * Fetched from VeldedexInfraService when the view is constructed; the same craft tag reference
	 * repository is shared by the practices, battles and suggestions tabs.
	 */
	private ICraftTagReferenceRepo craftTagReferenceRepo = VeldedexInfraService.getCraftTagReferenceRepo();
	private ICraftWorkshopSessionRepo workshopRepo = VeldedexInfraService.getCraftWorkshopSessionRepo();
	/**
	 * Keys must match each TabItem's text exactly, because the selection listener finds the
	 * component by that text.
	 */
	private Map<String, TabItemListener> tabIndex = new HashMap<>();

	@PostConstruct
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		folder = new TabFolder(parent, SWT.NONE);
		// The call order sets the tab order from left to right.
		configurePracticesListTab(folder);
		configureWorkshopsTab(folder);
		configureBattlesTab(folder);
		configureSuggestionsTab(folder);
		
		folder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Every tab's text must be a key in tabIndex, otherwise get returns null and the
				// itemSelected call on the next line fails.
				String tabText = folder.getSelection()[0].getText();
				tabIndex.get(tabText).itemSelected();
			}
		});
	}

	private void configurePracticesListTab(TabFolder folder) {
		TabItem tabPracticesList = new TabItem(folder, SWT.NONE);
		tabPracticesList.setText("Your practices");
		CraftTagReferenceList practicesListDisplay = new CraftTagReferenceList(craftTagReferenceRepo);
		// The component is built with the folder as its parent, because TabItem.setControl accepts
		// only a control whose parent is the folder.
		practicesListDisplay.createPartControl(folder);
		tabPracticesList.setControl(practicesListDisplay.getControl());
		// The key repeats the literal tab text, so changing one without the other breaks the
		// tab-switch lookup.
		tabIndex.put("Your practices", practicesListDisplay);
	}
	
	private void configureBattlesTab(TabFolder folder) {
		TabItem tabBattles = new TabItem(folder, SWT.NONE);
		tabBattles.setText("Battles");
		BattleList battleListDisplay = new BattleList(craftTagReferenceRepo);
		battleListDisplay.createPartControl(folder);
		tabBattles.setControl(battleListDisplay.getControl());
		tabIndex.put("Battles", battleListDisplay);
	}

	private void configureWorkshopsTab(TabFolder folder) {
		TabItem tabWorkshops = new TabItem(folder, SWT.NONE);
		tabWorkshops.setText("Workshops");
		WorkshopSessionList workshopListDisplay = new WorkshopSessionList(workshopRepo);
		workshopListDisplay.createPartControl(folder);
		tabWorkshops.setControl(workshopListDisplay.getControl());
		tabIndex.put("Workshops", workshopListDisplay);
	}
	
	private void configureSuggestionsTab(TabFolder folder) {
		TabItem tabSuggestions = new TabItem(folder, SWT.NONE);
		tabSuggestions.setText("Suggestions");
		SuggestionsList suggestionsList = new SuggestionsList(craftTagReferenceRepo);
		suggestionsList.createPartControl(folder);
		tabSuggestions.setControl(suggestionsList.getControl());
		// From here on, the manager pushes suggestion lists to this component through
		// updateSuggestions.
		SuggestionsManager.getInstance().addSuggestionListener(suggestionsList);
		// Unregisters on dispose, so the manager stops calling a component whose widgets are gone.
		suggestionsList.getControl().addDisposeListener(event -> SuggestionsManager.getInstance().removeSuggestionListener(suggestionsList));
		tabIndex.put("Suggestions", suggestionsList);
	}

	@Override
	public void focusGained(FocusEvent e) {	
		// do nothing
	}

	@Override
	public void focusLost(FocusEvent e) {
		// do nothing
	}
	
	@Override
	@Focus
	public void setFocus() {
		// Guards against focus requests that arrive before the folder exists.
		if (folder != null)
			folder.setFocus();
	}

	@Inject @Optional
	public void setSelection(@Named(IServiceConstants.ACTIVE_SELECTION) ISelection s) {
		// Null and empty selections are ignored.
		if (s == null || s.isEmpty())
			return;

		if (s instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) s;

			// A single element goes to the Object overload and several go to the Object[]
			// overload; non-structured selections fall through and are ignored.
			if (iss.size() == 1) {
				setSelection(iss.getFirstElement());
			} else {
				setSelection(iss.toArray());
			}
		}
	}

	@Inject @Optional
	public void setSelection(@Named(IServiceConstants.ACTIVE_SELECTION) Object o) { 
		if (o instanceof ISelection) return;
	}

	@Inject @Optional
	public void setSelection(@Named(IServiceConstants.ACTIVE_SELECTION) Object[] selectedObjects) {
	}
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// do nothing
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// do nothing
	}


	
}
