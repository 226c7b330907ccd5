/*
 * Lists every craft tag reference in a table under a search box, and opens a detail dialog when a
 * row is double-clicked. createPartControl builds a group with two grid columns: the search label
 * and text share the first row, and the table spans both columns below. It then starts a refresh,
 * which itemSelected also triggers. A refresh needs a non-empty API key; it fetches all references
 * in a background Job and passes them to the viewer on the UI thread. Typing in the search box
 * updates the shared filter and refreshes the viewer, which hides rows whose name does not match.
 */
package com.veldedex.ui.tabview;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.infra.settings.VeldedexPrefPage;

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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class CraftTagReferenceList extends ViewPart implements TabItemListener{
	
	private ICraftTagReferenceRepo craftTagReferenceRepo;
	
	private Composite compositeParent;
	
	private Group group;
	
	private TableViewer viewer;
	/**
	 * Shared between the search box listener and the viewer, and replaced by a new instance when
	 * the component is built.
	 */
	private CraftTagReferenceFilter practiceFilter = new CraftTagReferenceFilter();
	
	private VeldedexPrefPage veldedexPrefPage = new VeldedexPrefPage();
	
	public CraftTagReferenceList(ICraftTagReferenceRepo craftTagReferenceRepo) {
	    super();
	    this.craftTagReferenceRepo = craftTagReferenceRepo;
	}
	
	public void createPartControl(Composite parent) {
		compositeParent = parent;
		// Widgets come first because the refresh's UI-thread step writes into the viewer created
		// here.
		createPracticesListComponent();
		
		refreshCraftTagReferencesList();
	}
	
	protected boolean isVeldedexConfigured() {
		// A null or empty API key skips every refresh, so the table keeps whatever it last showed.
		return !Strings.isNullOrEmpty(veldedexPrefPage.getApiKeyValue());
	}
	
	private void refreshCraftTagReferencesList() {
		if (!isVeldedexConfigured()) {
			return;
		}
		
		// load in the background, then fill the table on the UI thread
		Job job = new Job("Refresh Craft Tag References") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs on the job's worker thread, so loading every reference does not freeze the
				// UI.
				List<CraftTagReference> craftTagReferences = getCraftTagReferences();
				// SWT widgets may only be touched on the UI thread, so the result is passed there
				// with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view may have been closed while the job ran, and a disposed control
						// cannot take input.
						if (!viewer.getControl().isDisposed()) {
							viewer.setInput(craftTagReferences);
						}
					}
				});

				// An exception from the repository leaves run before this return, and no input is
				// set.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void itemSelected() {
		// Every call reloads the full list in a new job. The current search text stays in the
		// filter and applies to the new rows.
		refreshCraftTagReferencesList();
	}
	
	private void createPracticesListComponent(){
		group = new Group(compositeParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		
		// Created before the viewer, so the label and text take the first grid row and the table
		// goes below.
		addSearchPracticeText();
		
		createViewer();
		
		Table table = viewer.getTable(); 

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
		        
        // ArrayContentProvider shows one row per element of the List given to setInput.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        
        addLayoutToTableViewer();
        
        // The modify listener reads this field on each change, so it updates this instance even
        // though it was registered earlier. This is the same instance the viewer filters with.
        practiceFilter = new CraftTagReferenceFilter();
        viewer.addFilter(practiceFilter);
	}
	
	private void addLayoutToTableViewer() {
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		// Spanning both grid columns puts the table under the label and search box together.
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		
		viewer.getControl().setLayoutData(gridData);
	}
	
	private void addSearchPracticeText() {
		Label searchLabel = new Label(group, SWT.NONE);
		searchLabel.setText("Search: ");
		final Text searchText = new Text(group, SWT.SEARCH | SWT.BORDER);
		
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// The filter wraps the text in .* on both sides and matches it against the whole
				// name as a regular expression. Text that is not a valid pattern, such as "a(b",
				// is quoted and matched literally.
				practiceFilter.setSearchText(searchText.getText());
				// refresh reapplies the filter to the rows already loaded, without a new
				// repository call.
				viewer.refresh();
			}
		});
	}
	
	public Control getControl() {
		return group;
	}
	
	private List<CraftTagReference> getCraftTagReferences(){
        return craftTagReferenceRepo.getAllCraftTagReferences();
	}
	
	private void createViewer() {
		viewer = new TableViewer(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	    
		String[] titles = { "Space", "Name", "Categories"  };
		// Widths in pixels, paired by index with the titles above.
		int[] bounds = { 175, 500, 300 };
		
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
	            StructuredSelection selection = (StructuredSelection) event.getSelection();
	            // With SWT.SINGLE the selection holds at most one row, and getFirstElement returns
	            // it.
	            CraftTagReference craftTagReference = (CraftTagReference) selection.getFirstElement();
	            
	            // The dialog is parented to the view's shell. create builds its widgets, including
	            // the repository lookup for examples, before open shows it.
	            CraftTagReferenceDetail modal = new CraftTagReferenceDetail(compositeParent.getShell(), craftTagReference);
	            modal.create();
	            // By the JFace default, open blocks until the dialog is closed.
	            modal.open();
	        }
	    });
	}
	
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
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
		// Focus goes to the group rather than the table, and group is only set once
		// createPartControl has run.
		group.setFocus();
	}
}
