/*
 * Shows a table of the craft tag references whose battle is ongoing, and opens a battle page in a
 * browser when a row is double-clicked. createPartControl builds a group holding a three-column
 * TableViewer, then starts a refresh. The same refresh runs on each itemSelected call. A refresh
 * does nothing unless the API key is non-empty. Otherwise it fetches the list from the repository
 * in a background Job and hands it to the viewer on the UI thread, so the viewer field must exist
 * before any refresh runs.
 */
package com.veldedex.ui.tabview;

import com.google.common.base.Strings;
import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.UrlService;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.infra.settings.VeldedexPrefPage;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class BattleList extends ViewPart implements TabItemListener{
	
	/**
	 * Set once by the constructor and queried only from the background refresh job.
	 */
	private ICraftTagReferenceRepo craftTagReferenceRepo;
	
	private Group group;
	private Composite compositeParent;
	
	private TableViewer viewer;
	
	/**
	 * Each view has its own instance, which isVeldedexConfigured reads for the API key.
	 */
	private VeldedexPrefPage veldedexPrefPage = new VeldedexPrefPage();
	
	public BattleList(ICraftTagReferenceRepo craftTagReferenceRepo) {
	    super();
	    this.craftTagReferenceRepo = craftTagReferenceRepo;
	}
	
	public void createPartControl(Composite parent) {
		compositeParent = parent;
		// Widgets are built first because the UI-thread step of the refresh writes into the viewer
		// created here.
		createBattleListComponent();
		
		refreshBattleList();
	}
	
	/**
	 * A null or empty API key counts as not configured, so every refresh is skipped and the table
	 * keeps whatever it last showed.
	 */
	protected boolean isVeldedexConfigured() {
		return !Strings.isNullOrEmpty(veldedexPrefPage.getApiKeyValue());
	}
	
	private void refreshBattleList() {
		if (!isVeldedexConfigured()) {
			return;
		}
		
		// load in the background, then fill the table on the UI thread
		Job job = new Job("Refresh Battles") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs on the job's worker thread, so a slow repository call does not freeze the
				// UI.
				List<CraftTagReference> craftTagReferencesInBattle = getCraftTagReferencesInBattle();
				// SWT widgets may only be touched on the UI thread, so the fetched list is passed
				// there with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view may have been closed while the job ran, and setting input on a
						// disposed control would throw.
						if (!viewer.getControl().isDisposed()) {
							viewer.setInput(craftTagReferencesInBattle);
						}
					}
				});

				// An exception thrown by the repository leaves run before this return, so no input
				// is set in that case.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void itemSelected() {
		refreshBattleList();
	}
	
	private void createBattleListComponent(){
		group = new Group(compositeParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// The layout has two columns, and the table's layout data spans both, so the table takes
		// the full width.
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		
		createViewer(group);
		
		Table table = viewer.getTable(); 

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
		        
        // ArrayContentProvider takes the List given to setInput and shows one row per element.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        
        addLayoutToTableViewer();
	}
	
	public Control getControl() {
		return group;
	}
	
	private void addLayoutToTableViewer() {
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		
		viewer.getControl().setLayoutData(gridData);
	}
	
	private List<CraftTagReference> getCraftTagReferencesInBattle(){
        return craftTagReferenceRepo.getCraftTagReferencesWithBattleOngoing();
	}
	
	private void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	    
		// Titles and widths are paired by index and passed to createTableViewerColumn in that
		// order.
		String[] titles = { "Space", "Name", "Categories"  };
		int[] bounds = { 300, 500, 300 };
		
		TableViewerColumn colPracticeSpaceName = createTableViewerColumn(titles[0], bounds[0], 0);
		colPracticeSpaceName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftTagReference p = (CraftTagReference) element;
				return p.getSpace().getName();
			}
		});

		TableViewerColumn colPracticeName = createTableViewerColumn(titles[1], bounds[1], 1);
		colPracticeName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftTagReference p = (CraftTagReference) element;
				return p.getName();
			}
		});

		TableViewerColumn colPracticeCategories = createTableViewerColumn(titles[2], bounds[2], 2);
		colPracticeCategories.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftTagReference p = (CraftTagReference) element;
				// Categories are sorted in natural String order and joined with a comma and space,
				// so {"web", "api"} shows as "api, web".
				return Arrays.asList(p.getCategories()).stream().sorted(String::compareTo).collect(Collectors.joining(", "));
			}
		});
		
		viewer.addDoubleClickListener(new IDoubleClickListener() {
	        @Override
	        public void doubleClick(DoubleClickEvent event) {
	            // With SWT.SINGLE the selection holds at most one row, and getFirstElement returns
	            // it.
	            StructuredSelection selection = (StructuredSelection) event.getSelection();
	            CraftTagReference craftTagReference = (CraftTagReference) selection.getFirstElement();
	            
	            try {
					// An AbstractVeldedexException from building the URL or from opening the
					// browser is reported through the notifier rather than escaping the listener.
					String craftTagReferenceBattleUrl = UrlService.getUrlForCraftTagReferenceBattle(craftTagReference);
					EclipseService.openBrowser(craftTagReferenceBattleUrl);
				} catch (AbstractVeldedexException e) {
					VeldedexNotifier.notifyVeldedexError(e);
				}
	        }
	    });
	}
	
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		// Columns are left-aligned, resizable and movable, and the bound is their starting width
		// in pixels.
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT | SWT.WRAP);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	@Focus
	public void setFocus() {
		// Guards against focus requests that arrive before createPartControl has built the viewer.
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}
}
