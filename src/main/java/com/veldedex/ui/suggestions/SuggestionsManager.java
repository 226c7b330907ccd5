/*
 * Drives the suggestions feature from editor events: part listeners attach a caret listener and a
 * scroll listener to each active editor once. A caret move queries context suggestions for the
 * text around the caret, which go to the registered SuggestionListeners. It also queries per-chunk
 * negative suggestions for the visible lines, which are drawn as editor markers. A scroll only
 * does the chunk query. Each path is skipped when suggestions are disabled, no API key is set, or
 * its last job finished less than SUGGESTION_CALL_DELAY_MS ago. Widget reads happen on the UI
 * thread, and repository calls run in Eclipse Jobs.
 */
package com.veldedex.ui.suggestions;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.JsonRequestService;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.CraftTagReferenceSuggestion;
import com.veldedex.domain.entity.Entity;
import com.veldedex.domain.entity.VisibleLines;
import com.veldedex.domain.repository.ISuggestionRepo;
import com.veldedex.infra.settings.VeldedexPrefPage;
import com.veldedex.ui.tabview.SuggestionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class SuggestionsManager {

	/**
	 * Created lazily on the first getInstance call and then reused for every window and editor.
	 */
	private static SuggestionsManager instance;
	
	public static SuggestionsManager getInstance() {
		if (instance==null) {
			instance=new SuggestionsManager();
		}
		return instance;
	}
	
	/**
	 * Both the threshold for how far the first visible line must move before re-querying and the
	 * number of lines each returned chunk covers when placing markers.
	 */
	private final int SUGGESTIONS_CHUNK_SIZE = 3;
	private static final long SUGGESTION_CALL_DELAY_MS = 2000;
	/**
	 * Stamped when a context job finishes, not when it starts. The caret path checks only this
	 * one, so scrolling does not throttle caret refreshes.
	 */
	private long lastSuggestionCallTimeSuggestionsTab = 0;
	/**
	 * Stamped when a chunk job finishes, and checked only by the scroll path.
	 */
	private long lastSuggestionCallTimeEditor = 0;
	/**
	 * Together with lastVisibleLinesInput, records the range last sent for chunk suggestions. Both
	 * are written only inside UI-thread runnables.
	 */
	private VisibleLines lastVisibleLines = null;
	private IEditorInput lastVisibleLinesInput = null;
	/**
	 * Editors that have already been examined for listeners, so activating the same editor again
	 * adds no duplicate listeners. Closing a part removes it, so a reopened editor is hooked
	 * again.
	 */
	private Set<IEditorPart> cacheCaretListenerEditor = new HashSet<IEditorPart>();
	
	private ISuggestionRepo suggestionRepo;
	private VeldedexPrefPage veldedexPrefPage;
	private List<SuggestionListener> suggestionsListeners;
	
	private SuggestionsManager() {
		suggestionRepo = VeldedexInfraService.getSuggestionRepo();
		veldedexPrefPage = new VeldedexPrefPage();
		suggestionsListeners = new ArrayList<SuggestionListener>(); 
	}
	
	public void addWindowListener(IWorkbenchWindow window) {
		window.getPartService().addPartListener(getPartListener());
	}

	public void addSuggestionListener(SuggestionListener suggestionListener) {
		suggestionsListeners.add(suggestionListener);
	}

	public void removeSuggestionListener(SuggestionListener suggestionListener) {
		suggestionsListeners.remove(suggestionListener);
	}
	
	private IPartListener2 getPartListener() {
		return new IPartListener2() {

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				addCaretListenerToEditor(partRef);
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// Removes the closed part itself, which is only present in the set if it was an
				// editor that had been recorded.
				cacheCaretListenerEditor.remove(partRef.getPart(false));
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				addCaretListenerToEditor(partRef);
			}
		};
	}
	
	private void addCaretListenerToEditor(IWorkbenchPartReference partRef) { 
		// Uses the page's active editor rather than the part in the event, so activating a view
		// still hooks whichever editor is active.
		IEditorPart editor = partRef.getPage().getActiveEditor();
		if (editor==null || cacheCaretListenerEditor.contains(editor)) {
			return;
		}
		// Recorded before the control check, so an editor whose adapter yields no text widget is
		// not looked at again on later activations.
		cacheCaretListenerEditor.add(editor);
		StyledText sText = (StyledText) editor.getAdapter(Control.class);
		if (sText != null) {
			sText.addCaretListener(getCaretListener(editor));
			sText.addMouseWheelListener(getMouseWheelListener(editor));
		}
	}

	private CaretListener getCaretListener(IEditorPart editor) {
		return new CaretListener() {
			@Override
			public void caretMoved(CaretEvent event) { 
				refreshSuggestionsBasedOnCurrentCaret(editor);
			}
		};
	}

	private void refreshSuggestionsBasedOnCurrentCaret(IEditorPart editor) {
		// Reads the preference page on every caret event, so toggling the setting or the key takes
		// effect without re-registering listeners.
		if (suggestionsAreDisabled() || !isVeldedexConfigured()) {
			return;
		}
		
		long now = (new Date()).getTime();
		// Example: if the last context job finished at t=10000 ms, caret moves before t=12000 are
		// ignored, including the chunk refresh below.
		if (now - lastSuggestionCallTimeSuggestionsTab < SUGGESTION_CALL_DELAY_MS) {
			return;
		}
		
		String path = EclipseService.getCurrentFilePath(editor);
		String extension = EclipseService.getCurrentFileLang(editor);
		
		refreshPositiveAndNegativeSuggestionsBasedOnContext(editor, path, extension);
		
		refreshNegativeSuggestionsByChunkBasedVisibleLines(editor, path, extension);

	}

	private void refreshNegativeSuggestionsByChunkBasedVisibleLines(IEditorPart editor, String path, String extension) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// A null range means there is nothing to measure, and the stored last range is
				// left unchanged.
				VisibleLines currentVisibleLines = EclipseService.getVisibleLinesOnScreen(editor);
				if (currentVisibleLines == null) {
					return;
				}
				// Re-queries for a different input or a move of more than 3 lines. Example: last
				// start 10 and current start 13 gives a difference of 3, which is skipped, while
				// 14 refreshes. The last range is updated before the job is built, so the job
				// captures the new start.
				if (lastVisibleLines == null || !editor.getEditorInput().equals(lastVisibleLinesInput) || Math.abs(currentVisibleLines.start - lastVisibleLines.start) > SUGGESTIONS_CHUNK_SIZE) {
					String lines = EclipseService.getLinesBetweenPositions(editor, currentVisibleLines.start, currentVisibleLines.end);
					
					lastVisibleLines = currentVisibleLines;
					lastVisibleLinesInput = editor.getEditorInput();
					Job job = buildJobGetNegativeSuggestionsByChunks(editor, lines, path, extension );
					job.schedule();
				}
			}
		});
	}

	private void refreshPositiveAndNegativeSuggestionsBasedOnContext(IEditorPart editor, String path, String extension) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Offset and surrounding text are read from the widget here on the UI thread, then
				// handed to a background job for the repository call.
				int offset = EclipseService.getCaretOffset(editor);
				String linesAroundOffset = EclipseService.getCurrentLineOfCaret(editor, offset, 2, 2);
				
				Job getAllSuggestions = buildJobGetAllSuggestions(editor, offset, linesAroundOffset, path, extension);
				getAllSuggestions.schedule();
			}
		});
	}

	/**
	 * Scroll counterpart of the caret path: it does the same disabled, key and throttle checks
	 * against the editor timestamp, then runs only the chunk refresh.
	 */
	private void refreshSuggestionsForVisibleLinesInEditor(IEditorPart editor) {
		if (suggestionsAreDisabled() || !isVeldedexConfigured()) {
			return;
		}
		
		long now = (new Date()).getTime();
		if (now - lastSuggestionCallTimeEditor < SUGGESTION_CALL_DELAY_MS) {
			return;
		}
		
		String path = EclipseService.getCurrentFilePath(editor);
		String extension = EclipseService.getCurrentFileLang(editor);
		
		refreshNegativeSuggestionsByChunkBasedVisibleLines(editor, path, extension);
	}

	private MouseWheelListener getMouseWheelListener(IEditorPart editor) {
		return new MouseWheelListener() { 
			@Override
			public void mouseScrolled(MouseEvent e) {
				refreshSuggestionsForVisibleLinesInEditor(editor);
			}
		}; 
	}
	
	private Job buildJobGetAllSuggestions(IEditorPart editor,int offset, String lines, String path, String extension) {
		return new Job("Refresh suggestion - Positive and Negative") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<CraftTagReferenceSuggestion> suggestions = getDataForAllSuggestions(lines, path, extension);
				// The timestamp is set after the repository returns, so a slow call pushes the
				// next allowed caret refresh further out.
				lastSuggestionCallTimeSuggestionsTab = (new Date()).getTime();
				// Listeners are called from the job's worker thread, not the UI thread.
				suggestionsListeners.forEach(sl -> sl.updateSuggestions(suggestions));
				return Status.OK_STATUS;
			}
		};
	}

	private Job buildJobGetNegativeSuggestionsByChunks(IEditorPart editor, String lines, String path, String extension) {
		return new Job("Refresh suggestion - Negative Chunks") {
			// the first visible line of these chunks, read now on the UI thread: a later scroll changes lastVisibleLines
			private final int firstVisibleLine = lastVisibleLines.start;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<List<CraftTagReferenceSuggestion>> suggestions = getDataNegativeSuggestionsByChunk(lines, path, extension);		
				lastSuggestionCallTimeEditor = (new Date()).getTime();
				refreshEditorWithGutters(suggestions);
				return Status.OK_STATUS;
			}

			// Clears all existing markers, then places one marker per non-empty chunk. Chunk k is
			// taken to start at the first visible line rounded down to a multiple of
			// SUGGESTIONS_CHUNK_SIZE, plus k times that size.
			void refreshEditorWithGutters(List<List<CraftTagReferenceSuggestion>> suggestions) {
				EclipseService.removePositiveAndNegativeMarkers(editor);
				int fileLineCount = EclipseService.getNumberOfLinesInOpenEditor(editor); 
				int chunk = 0;
				int firstLineModuloChunkSize = firstVisibleLine - (firstVisibleLine % SUGGESTIONS_CHUNK_SIZE);
				for (List<CraftTagReferenceSuggestion> suggestionsForChunk : suggestions) {
					// Empty chunks still advance the index so that later chunks keep their line
					// positions.
					if (suggestionsForChunk.isEmpty()) {
						chunk++;
						continue;
					}
					int currentChunkLine = firstLineModuloChunkSize + chunk * SUGGESTIONS_CHUNK_SIZE;
					// move the marker past leading empty lines of the chunk
					for (int line = 1; line < SUGGESTIONS_CHUNK_SIZE; line++, currentChunkLine++) {
						if (!EclipseService.isLineContentEmpty(editor, currentChunkLine) || currentChunkLine+1 >= fileLineCount) {
							break;
						}
					}
					List<CraftTagReferenceSuggestion> negativeSuggestionsList = suggestions.get(chunk);
					String negativeSuggestions = concatenateSuggestions(negativeSuggestionsList);

					EclipseService.displayNegativeMarker(editor, currentChunkLine, negativeSuggestions);
					chunk++;
				}
			}
			
			// Builds the marker text. None gives "", one gives its name, and three give "(3
			// suggestions) a - b - c".
			private String concatenateSuggestions(List<CraftTagReferenceSuggestion> suggestions) {
				if (suggestions.isEmpty()) {
					return "";
				}
				if (suggestions.size() == 1) {
					return suggestions.get(0).getName();
				}
				return new StringBuilder()
						.append("(").append(suggestions.size()).append(" suggestions) ")
						.append(suggestions.stream().map(Entity::getName).collect(Collectors.joining(" - "))).toString();
			}
			
			
		};
	}
	
	/**
	 * Null, empty or whitespace-only source returns a new empty list without calling the
	 * repository, so listeners receive an empty update.
	 */
	public List<CraftTagReferenceSuggestion> getDataForAllSuggestions(String sourceCode, String path, String extension) {
		if (Strings.isNullOrEmpty(sourceCode) || Strings.isNullOrEmpty(sourceCode.trim())) {
			return new ArrayList<>();
		}
		JsonObject requestBody = getRequestBodyForPracticeSuggestions(sourceCode, path, extension);
		return suggestionRepo.getAllSuggestions(requestBody.toString());
	}
 
	/**
	 * Uses the same blank-input shortcut and request body as the context query. The outer list is
	 * indexed by chunk in the order the repository returns it.
	 */
	public List<List<CraftTagReferenceSuggestion>> getDataNegativeSuggestionsByChunk(String sourceCode, String path, String extension) {
		if (Strings.isNullOrEmpty(sourceCode) || Strings.isNullOrEmpty(sourceCode.trim())) {
			return new ArrayList<>();
		}
		JsonObject requestBody = getRequestBodyForPracticeSuggestions(sourceCode, path, extension);
		return suggestionRepo.getNegativeSuggestionsByChunks(requestBody.toString());
	}
	
	private JsonObject getRequestBodyForPracticeSuggestions(String sourceCode, String path, String extension) {
		return JsonRequestService.getRequestBodyForSuggestions(
				sourceCode,
				path,
				extension);
	}

	private boolean suggestionsAreDisabled() {
		return veldedexPrefPage.getSuggestionsDisabled();
	}

    /**
     * Configured means only that the stored API key is non-null and non-empty. The key is not
     * validated here.
     */
    protected boolean isVeldedexConfigured() {
        return !Strings.isNullOrEmpty(veldedexPrefPage.getApiKeyValue());
    }
	
	
}
