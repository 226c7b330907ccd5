/*
 * Lists craft workshop sessions in a two-column table (space and workshop name) and opens a
 * session's web page in a browser on double-click. createPartControl builds the group and viewer,
 * then starts the first load, and itemSelected repeats that load each time the tab is chosen. No
 * load happens while the preferences hold no API key. Otherwise the repository query runs in a
 * background job, and its result is handed to the viewer on the UI thread.
 */
package com.veldedex.ui.tabview;

import com.google.common.base.Strings;
import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.UrlService;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ICraftWorkshopSessionRepo;
import com.veldedex.infra.settings.VeldedexPrefPage;
import com.veldedex.ui.notification.VeldedexNotifier;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class WorkshopSessionList extends ViewPart implements TabItemListener {

	private ICraftWorkshopSessionRepo craftWorkshopSessionRepo;
	private TableViewer viewer;
	private Composite compositeList;
	private Group group;
	/**
	 * Used only to read the API key that decides whether loading is allowed.
	 */
	private VeldedexPrefPage veldedexPrefPage = new VeldedexPrefPage();

	public WorkshopSessionList(ICraftWorkshopSessionRepo craftWorkshopSessionRepo) {
		this.craftWorkshopSessionRepo = craftWorkshopSessionRepo;
	}

	@Override
	public void createPartControl(Composite parent) {
		compositeList = parent;
		createWorkshopListComponent();
		// Must follow createWorkshopListComponent, because the job's UI callback writes into
		// viewer.
		refreshCraftWorkshopsList();
	}
	
	protected boolean isVeldedexConfigured() {
		// A null or empty API key both count as not configured.
		return !Strings.isNullOrEmpty(this.veldedexPrefPage.getApiKeyValue());
	}

	
	private void refreshCraftWorkshopsList() {
		// Without a key the table keeps whatever it last showed, which is nothing on first
		// creation.
		if (!isVeldedexConfigured()) {
			return;
		}
		// Each call schedules a new independent job, so quick repeated tab switches can run
		// several loads at once; the last one to post its result decides what the table shows.
		Job job = new Job("Refresh Craft Workshops") {
			protected IStatus run(IProgressMonitor monitor) {
				List<CraftWorkshopSession> currentCraftWorkshopSessions = getCraftWorkshopSessions();
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The view may be disposed while the repository query is still running.
						if (!viewer.getControl().isDisposed()) {
							viewer.setInput(currentCraftWorkshopSessions);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void itemSelected() {
		refreshCraftWorkshopsList();
	}

	private void createWorkshopListComponent() {
		group = new Group(compositeList, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout layout = new GridLayout(1, false);
		group.setLayout(layout);
		createViewer();
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		addLayoutToTableViewer();
	}

	/**
	 * Returns the group used as the tab's control; it is null until createPartControl has run.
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

	private List<CraftWorkshopSession> getCraftWorkshopSessions() {
		return craftWorkshopSessionRepo.getCraftWorkshopSessionsWithStepOnWorkshop();
	}

	private void createViewer() {
		viewer = new TableViewer(group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// titles and bounds are read by matching index, and bounds are the column widths in
		// pixels.
		String[] titles = { "Space", "Workshop name", };
		int[] bounds = { 300, 500, };

		TableViewerColumn colWorkshopSpaceName = createTableViewerColumn(titles[0], bounds[0], 0);
		colWorkshopSpaceName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftWorkshopSession session = (CraftWorkshopSession) element;
				return session.getSpace().getName();
			}
		});

		TableViewerColumn colWorkshopName = createTableViewerColumn(titles[1], bounds[1], 1);
		colWorkshopName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CraftWorkshopSession session = (CraftWorkshopSession) element;
				return session.getName();
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// The table allows a single selection, so the first element is the row that was
				// double-clicked.
				CraftWorkshopSession session = (CraftWorkshopSession) selection.getFirstElement();
				// Errors from building the session URL or opening the browser, when they are
				// AbstractVeldedexException, are shown through the notifier instead of reaching
				// the SWT event loop.
				try {
					String craftWorkshopSessionUrl = UrlService.getUrlForCraftWorkshopSession(session);
					EclipseService.openBrowser(craftWorkshopSessionUrl);
				} catch (AbstractVeldedexException exception) {
					VeldedexNotifier.notifyVeldedexError(exception);
				}
			}
		});

	}

	/**
	 * Columns are appended in call order, so the calls in createViewer set the column order; users
	 * may still resize and reorder them.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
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

}
