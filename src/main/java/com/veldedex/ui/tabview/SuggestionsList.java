/*
 * Shows craft tag reference suggestions in a three-column table inside a bordered group, and opens
 * a detail dialog when a row is double-clicked. createPartControl must run first: it builds the
 * group and viewer, then loads the two kind icons whose disposal is tied to the group. New
 * suggestion lists arrive through updateSuggestions, possibly from a non-UI thread, and are
 * applied on the UI thread. A double-click fetches the full reference in a background job, then
 * switches back to the UI thread to show the dialog.
 */
package com.veldedex.ui.tabview;

import com.google.common.io.Closeables;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.CraftTagReferenceSuggestion;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.ui.command.AddCraftTagDialogExistingPractice;

import java.io.InputStream;
import java.util.List;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class SuggestionsList extends ViewPart implements TabItemListener, SuggestionListener {

	/**
	 * Used only to fetch the full reference details after a double-click.
	 */
	private ICraftTagReferenceRepo craftTagReferenceRepo;
	/**
	 * Parent given to createPartControl; it also supplies the dialog's shell and is checked for
	 * disposal before the dialog opens.
	 */
	private Composite compositeParent;
	private TableViewer viewer;
	private Group group;
	/**
	 * Created in initIcons and released when the group is disposed.
	 */
	private Image imageNegative;
	private Image imagePositive;

	public SuggestionsList(ICraftTagReferenceRepo craftTagReferenceRepo) {
		this.craftTagReferenceRepo = craftTagReferenceRepo;
	}

	@Override
	public void createPartControl(Composite parent) {
		compositeParent = parent;
		// Must follow createSuggestionListComponent, because initIcons registers its dispose
		// listener on group, which is still null before the component is built.
		createSuggestionListComponent();
		initIcons();
	}

	private void initIcons() {
		InputStream negativeTagPic = AddCraftTagDialogExistingPractice.class.getResourceAsStream("/resources/icons/gutterNegativeTag.png");
		InputStream positiveTagPic = AddCraftTagDialogExistingPractice.class.getResourceAsStream("/resources/icons/gutterPositiveTag.png");
		this.imageNegative = new Image(null, negativeTagPic);
		this.imagePositive = new Image(null, positiveTagPic);
		// The streams are no longer needed once the images are decoded; closeQuietly swallows any
		// IOException from closing.
		Closeables.closeQuietly(negativeTagPic);
		Closeables.closeQuietly(positiveTagPic);
		// SWT images hold native resources that garbage collection does not free, so their
		// lifetime is bound to the group widget.
		group.addDisposeListener(event -> {
			imageNegative.dispose();
			imagePositive.dispose();
		});
	}

	private void createSuggestionListComponent() {
		group = new Group(compositeParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout layout = new GridLayout(1, false);
		group.setLayout(layout);
		createViewer();
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// ArrayContentProvider accepts both arrays and collections, which lets updateSuggestions
		// pass its List straight to setInput.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		addLayoutToTableViewer();
	}


	/**
	 * Returns the group that the tab folder uses as the tab's control; it is null until
	 * createPartControl has run.
	 */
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

	private void createViewer() {
		viewer = new TableViewer(group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// titles and bounds are read by matching index, and bounds are the column widths in
		// pixels.
		String[] titles = { "Kind", "Practice Name", "Space", };
		int[] bounds = { 50, 500, 500, };

		TableViewerColumn colSuggestionDirection = createTableViewerColumn(titles[0], bounds[0]);
		colSuggestionDirection.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				CraftTagReferenceSuggestion p = (CraftTagReferenceSuggestion) element;
				// The Kind column shows only an icon chosen from getIsPositive, which is why
				// getText below returns an empty string.
				return p.getIsPositive() ? imagePositive : imageNegative;
			}

			@Override
			public String getText(Object element) {
				return "";
			}

		});

		TableViewerColumn colPracticeName = createTableViewerColumn(titles[1], bounds[1]);
		colPracticeName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftTagReferenceSuggestion p = (CraftTagReferenceSuggestion) element;
				return p.getName();
			}
		});

		TableViewerColumn colPracticeSpaceName = createTableViewerColumn(titles[2], bounds[2]);
		colPracticeSpaceName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftTagReferenceSuggestion p = (CraftTagReferenceSuggestion) element;
				return p.getSpace().getName();
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The table allows a single selection, so the first element is the row that was
				// double-clicked.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				CraftTagReferenceSuggestion craftTagReferenceSuggestion = (CraftTagReferenceSuggestion) selection.getFirstElement();
				// The repository lookup runs in a Job so that the UI thread is not blocked while
				// details are fetched.
				new Job("Get practice detail") {
					protected IStatus run(IProgressMonitor monitor) {
						displayCraftTagReferenceInModal(craftTagReferenceSuggestion);
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		});

	}

	private void displayCraftTagReferenceInModal(CraftTagReferenceSuggestion craftTagReferenceSuggestion) {
		// Details are looked up by both the suggestion's id and the id of its space.
		CraftTagReference craftTagReference = craftTagReferenceRepo
				.getCraftTagReferenceDetails(craftTagReferenceSuggestion.get_id(), craftTagReferenceSuggestion.getSpace().get_id());
		// SWT widgets may only be created on the UI thread, so the dialog is built in a runnable
		// posted to the display.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The view may have been closed while the background lookup was running.
				if (compositeParent.isDisposed()) {
					return;
				}
				CraftTagReferenceDetail modal = new CraftTagReferenceDetail(compositeParent.getShell(), craftTagReference);
				modal.create();
				modal.open();
			}
		});
	}

	/**
	 * Columns are appended in call order, so the order of the calls in createViewer sets the
	 * left-to-right column order; users may still resize and reorder them.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT | SWT.WRAP);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	@Override
	@Focus
	public void setFocus() {
		// Guards against focus requests that arrive before createPartControl has built the viewer.
		if (viewer != null)
			viewer.getControl().setFocus();
	}

	@Override
	public void itemSelected() {
		// nothing to do
	}

	@Override
	public void updateSuggestions(List<CraftTagReferenceSuggestion> suggestions) {
		// Callers may be on any thread, so the input change is posted to the UI thread; it runs
		// later, which is why the disposal check sits inside the runnable.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The widget can be disposed between posting the runnable and running it.
				if (!viewer.getControl().isDisposed()) {
					viewer.setInput(suggestions);
				}
			}
		});
	}

}
