package com.veldedex.appli.service;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.VisibleLines;
import com.veldedex.domain.entity.helpers.Position;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class EclipseService {

    /**
     * Context window around the caret: up to 500 lines above and 500 below the caret line, so at
     * most 1001 lines are sent. getCurrentPositionWithFileSizeLimitationsToNLines relies on the
     * same before-limit.
     */
    private static int MAX_NUMBER_OF_LINES_BEFORE = 500;
    private static int MAX_NUMBER_OF_LINES_AFTER = 500;

    /**
     * Marker type ids passed to createMarker and deleteMarkers. Creation and removal only match
     * while these strings stay identical.
     */
    private static final String VELDEDEX_NEGATIVE_MARKER = "veldedex.negative.marker";
    private static final String VELDEDEX_POSITIVE_MARKER = "veldedex.positive.marker";

    /**
     * Get current file content
     * 
     * @param event Eclipse event
     * @return File content
     */
    public static String getCurrentFileContentLimitedToNLines(ExecutionEvent event) {
        // Any failure, including a null result from the lookup, ends in an empty string.
        try {
            FileWorkshop file = getCurrentFileWorkshopWithFileContentLimitedToNLines(event);
            return file.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get the path of current file
     * 
     * @param event Eclipse event
     * @return Path of current file
     */
    public static String getFilePath(ExecutionEvent event) {
        try {
            // Returns only the file name, without folders. A missing editor or a non-file input
            // ends in an empty string.
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) input).getFile();
                return file.getName();
            } else {
                System.err.println("Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Get current file extension
     * 
     * @param event Eclipse event
     * @return Extension of current file
     */
    public static String getCurrentFileLang(ExecutionEvent event) {
        try {
            IWorkbenchPage activePage = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
            IEditorPart editorPart = activePage.getActiveEditor();
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) input).getFile();
                // getFileExtension gives the extension without the dot, or null when the name has
                // none.
                return file.getFileExtension();
            } else {
                System.err.println("Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Get the current fileWorkshop that is displayed on the screen. The fileWorkshop
     * content is limited to X lines before and after the cursor
     * 
     * @param event Eclipse event
     * @return File object
     */
    public static FileWorkshop getCurrentFileWorkshopWithFileContentLimitedToNLines(ExecutionEvent event) {
        // Returns null when the editor is not a text editor, when the input is not a workspace
        // file, or on any exception. Only the non-text-editor case notifies the user.
        try {
            // Get body editor
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();

            if (editorPart instanceof ITextEditor) {
                // Get offset of the caret (the offset is the position in number of
                // characters compared from the beginning of the file)
                int offset = getCaretOffset(editorPart);
                // Get the text of the current line and X lines before and after
                String text = getCurrentLineOfCaret(editorPart, offset, MAX_NUMBER_OF_LINES_BEFORE,
                        MAX_NUMBER_OF_LINES_AFTER);
                if (input instanceof FileEditorInput) {
                    IFile file = ((FileEditorInput) input).getFile();
                    String fileExtension = file.getFileExtension();
                    String fileName = file.getName();
                    return new FileWorkshop(text, fileExtension, fileName);
                } else {
                    System.err
                            .println("Could not catch text : Input is of instance " + input.getClass().getCanonicalName());
                    return null;
                }
            } else {
                System.err.println("Unsupported text editor : " + editorPart.getClass().getCanonicalName());
                VeldedexNotifier.notifyUserError("This language is not supported yet by the Eclipse plugin. Go on " +
                        "https://feedback.example if you'd like to request this feature");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the current fileWorkshop that is displayed on the screen. Only returns the text content that
     * is currently selected
     * 
     * @param event Eclipse event
     * @return File object
     */
    public static FileWorkshop getCurrentFileWorkshopWithSelection(ExecutionEvent event) {
        try {
            // Get body editor
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) input).getFile();
                // The current selection must be a text selection. Any other kind fails the cast
                // and the method returns null.
                final ITextSelection text = (ITextSelection) HandlerUtil.getCurrentSelection(event);
                String fileExtension = file.getFileExtension();
                String fileName = file.getName();
                return new FileWorkshop(text.getText(), fileExtension, fileName);
            } else {
                System.err.println(
                        "Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the current position that is displayed on the screen. Only returns the
     * text position that is currently selected
     * 
     * @param event Eclipse event
     * @return Position object start/end lines
     */
    public static Position getCurrentPosition(ExecutionEvent event) {
        try {
            // Get body editor
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                final ITextSelection text = (ITextSelection) HandlerUtil.getCurrentSelection(event);
                // Columns are always 0. Start and end lines are the 0-based lines of the
                // selection.
                return new Position(0, text.getStartLine(), 0, text.getEndLine());
            } else {
                System.err.println(
                        "Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the current position that is displayed on the screen. Only returns the
     * text position that is currently selected
     * 
     * @param event Eclipse event
     * @return Position object start/end lines
     */
    public static Position getCurrentPositionWithFileSizeLimitationsToNLines(ExecutionEvent event) {
        try {
            // Get body editor
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                final ITextSelection text = (ITextSelection) HandlerUtil.getCurrentSelection(event);

                int beginLine = text.getStartLine() > MAX_NUMBER_OF_LINES_BEFORE ? MAX_NUMBER_OF_LINES_BEFORE
                        : text.getStartLine();

                return new Position(0, beginLine, 0, beginLine + (text.getEndLine() - text.getStartLine()));
            } else {
                System.err.println(
                        "Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Print the offset and the start/end lines of the current selection.
     * 
     * @param event Eclipse event
     * @return Always null
     */
    public static String getCurrentLineWithCursorOnAndNLinesAround(ExecutionEvent event) {
        // Only logs the selection offset and lines to stderr. The result is always null.
        try {
            // Get body editor
            IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                ISelectionProvider selectionProvider = editorPart.getSite().getSelectionProvider();
                ITextSelection textSelection = (ITextSelection) selectionProvider.getSelection();
                int offset = textSelection.getOffset();
                int startLineNumber = textSelection.getStartLine();
                int endLineNumber = textSelection.getEndLine();

                System.err.println(
                        "offset : " + offset + ", startLineNumber " + startLineNumber + ", endLineNumber : " + endLineNumber);
            } else {
                System.err.println(
                        "Could not catch selected text : Input is of instance " + input.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the document offset of the caret
     * 
     * @param editorPart Editor part
     * @return Offset of the caret
     */
    public static int getCaretOffset(IEditorPart editorPart) {
        try {
            if (!(editorPart instanceof ITextEditor))
                return 0;
            ITextEditor editor = (ITextEditor) editorPart;
            // Widget offsets count only visible text. When regions are folded,
            // ITextViewerExtension5 maps the offset back to a document offset, which the document
            // line lookups need.
            ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
            int widgetCaretOffset = viewer.getTextWidget().getCaretOffset();
            if (viewer instanceof ITextViewerExtension5) {
                ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
                widgetCaretOffset = extension.widgetOffset2ModelOffset(widgetCaretOffset);
            }
            return widgetCaretOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the caret is treated as being at the start of the document.
        return 0;
    }

    /**
     * Get the current line where the cursor is placed plus 2 lines before and after
     * 
     * @param editorPart Editor part
     * @param offset     Offset of current cursor position
     * @return Current line
     */
    public static String getCurrentLineOfCaret(IEditorPart editorPart, int offset) {
        return getCurrentLineOfCaret(editorPart, offset, 2, 2);
    }

    /**
     * Get the current line where the cursor is placed plus the given number of lines before and after
     * 
     * @param editorPart Editor part
     * @param offset     Offset of current cursor position
     * @param lineBefore Number of lines before the current line
     * @param lineAfter  Number of lines after the current line
     * @return Current line
     */
    public static String getCurrentLineOfCaret(IEditorPart editorPart, int offset, int lineBefore, int lineAfter) {
        try {
            IEditorInput input = editorPart.getEditorInput();

            if (!(editorPart instanceof ITextEditor))
                return "";
            ITextEditor editor = (ITextEditor) editorPart;
            IDocumentProvider provider = editor.getDocumentProvider();
            IDocument document = provider.getDocument(input);
            int currentLine = document.getLineOfOffset(offset);
            String text = document.get();
            // An empty document gives an empty string without splitting.
            if (Strings.isNullOrEmpty(text)) {
                return "";
            }

            String[] lines = text.split("\n");

            return Arrays.asList(lines)
                    .subList(Math.max(0, currentLine - lineBefore), Math.min(currentLine + lineAfter + 1, lines.length))
                    .stream().collect(Collectors.joining("\n"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Check if the line content is empty
     * @param editorPart Editor part
     * @param line       Line to check
     * @return true if the line has no characters. false otherwise.
     */
    public static boolean isLineContentEmpty(IEditorPart editorPart, int line) {
        try {
            IEditorInput input = editorPart.getEditorInput();
            if (!(editorPart instanceof ITextEditor))
                return false;
            ITextEditor editor = (ITextEditor) editorPart;
            IDocumentProvider provider = editor.getDocumentProvider();
            IDocument document = provider.getDocument(input);
            // Line is 0-based. The region length excludes the line delimiter, so a line holding
            // only a line break counts as empty and a whitespace-only line does not. An
            // out-of-range line throws and gives false.
            if (document.getLineInformation(line).getLength() == 0)
              return true;
          } catch (Exception e) {
            e.printStackTrace();
          }
          return false;
    }

    /**
     * Returns the top and bottom line indices the viewer reports as visible. Returns null when the
     * editor has no text viewer or on any exception.
     */
    public static VisibleLines getVisibleLinesOnScreen(IEditorPart editorPart) {
        try {
            if (!(editorPart instanceof ITextEditor))
                return null;
            ITextOperationTarget target = editorPart.getAdapter(ITextOperationTarget.class);
            if (!(target instanceof ITextViewer))
                return null;
            ITextViewer textViewer = (ITextViewer) target;
            int bottomIndex = textViewer.getBottomIndex();
            int topIndex = textViewer.getTopIndex();
            return new VisibleLines(topIndex, bottomIndex);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return null;
    }

    /**
     * Get the text lines between start and end
     * @param editorPart Editor part
     * @param start      Start line
     * @param end        End line
     * @return Text between start and end
     */
    public static String getLinesBetweenPositions(IEditorPart editorPart, int start, int end) {
        try {
            IEditorInput input = editorPart.getEditorInput();

            if (!(editorPart instanceof ITextEditor))
                return "";
            ITextEditor editor = (ITextEditor) editorPart;
            IDocumentProvider provider = editor.getDocumentProvider();
            IDocument document = provider.getDocument(input);
            
            String text = document.get();
            if (Strings.isNullOrEmpty(text)) {
                return "";
            }

            String[] lines = text.split("\n");

            return Arrays.asList(lines)
                    .subList(Math.max(0, start), Math.min(end, lines.length))
                    .stream().collect(Collectors.joining("\n"));
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Open the default browser at a specific page.
     * 
     * @param url Page URL
     */
    public static void openBrowser(String url) {
        try {
            // A fixed browser id makes repeated calls reuse the same browser. Only a failed open
            // or a malformed URL is caught and logged; other exceptions reach the caller.
            IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
                    .createBrowser("craft-tag-reference-battle");
            browser.openURL(new URL(url));
        } catch (PartInitException | MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the path of the current file
     * 
     * @param editorPart Editor part
     * @return File path
     */
    public static String getCurrentFilePath(IEditorPart editorPart) {
        // Same as getFilePath but takes an editor part and does not log other input types. The
        // result is the file name only.
        try {
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) input).getFile();
                return file.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Extension without the dot. Gives an empty string for non-file inputs or failures, and null
     * when the file has none.
     */
    public static String getCurrentFileLang(IEditorPart editorPart) {
        try {
            IEditorInput input = editorPart.getEditorInput();
            if (input instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) input).getFile();
                return file.getFileExtension();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Display the positive marker on the specified line
     * 
     * @param editorPart Editor part
     * @param line       Line where the marker must be displayed
     * @param message    Message that will be displayed in the tooltip hover
     */
    public static void displayPositiveMarker(IEditorPart editorPart, int line, String message) {
        // Info severity sets positive markers apart from the warning-level negative ones.
        displayMarker(editorPart, line, VELDEDEX_POSITIVE_MARKER, IMarker.SEVERITY_INFO, message);
    }

    /**
     * Display the negative marker on the specified line
     * 
     * @param editorPart Editor part
     * @param line       Line where the marker must be displayed
     * @param message    Message that will be displayed in the tooltip hover
     */
    public static void displayNegativeMarker(IEditorPart editorPart, int line, String message) {
        displayMarker(editorPart, line,VELDEDEX_NEGATIVE_MARKER, IMarker.SEVERITY_WARNING, message);
    }

    /**
     * Display the marker on the specified line
     * 
     * @param editorPart Editor part
     * @param line       Line where the marker must be displayed
     * @param message    Message that will be displayed in the tooltip hover
     * @return Marker that has been created
     */
    public static IMarker displayMarker(IEditorPart editorPart, int line, String markerId, int severity,
            String message) {
        // The editor must be an ITextEditor. The cast is outside the try, so any other editor
        // throws ClassCastException to the caller.
        IEditorInput input = editorPart.getEditorInput();
        IDocument document = ((ITextEditor) editorPart).getDocumentProvider().getDocument(input);
        try {
            int offset = document.getLineInformation(line).getOffset();
            int currentLine = Math.min(document.getLineOfOffset(offset) + 1, document.getNumberOfLines()); // Marker line numbers are 1-based

            // CHAR_START and CHAR_END span the line's text without its delimiter.
            IRegion region = document.getLineInformation(document.getLineOfOffset(offset));
            int currentLineStartOffset = region.getOffset();
            int currentLineEndOffset = region.getOffset() + region.getLength();

            // For inputs that are not workspace files no marker is created and null is returned.
            if (input instanceof FileEditorInput) {

                IFile file = ((FileEditorInput) input).getFile();
                IMarker marker = file.createMarker(markerId);
                marker.setAttribute(IMarker.SEVERITY, severity);
                marker.setAttribute(IMarker.MESSAGE, message);
                marker.setAttribute(IMarker.TEXT, message);
                marker.setAttribute(IMarker.LINE_NUMBER, currentLine);
                marker.setAttribute(IMarker.CHAR_START, currentLineStartOffset);
                marker.setAttribute(IMarker.CHAR_END, currentLineEndOffset);
                return marker;
            }
        } catch (BadLocationException | CoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Remove marker
     * 
     * @param marker Marker to remove
     */
    public static void removeMarker(IMarker marker) {
        // Accepts null so the possibly null result of displayMarker can be passed straight in.
        if (marker != null) {
            try {
                marker.delete();
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove all markers (positive and negatives)
     * 
     * @param editorPart Editor part
     */
    public static void removePositiveAndNegativeMarkers(IEditorPart editorPart) {
        IEditorInput input = editorPart.getEditorInput();
        if (input instanceof FileEditorInput) {
            IFile file = ((FileEditorInput) input).getFile();
            try {
                // Deletes every marker of both types on the file, subtypes included, not only the
                // markers the caller kept references to.
                file.deleteMarkers(VELDEDEX_POSITIVE_MARKER, true, IResource.DEPTH_INFINITE);
                file.deleteMarkers(VELDEDEX_NEGATIVE_MARKER, true, IResource.DEPTH_INFINITE);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the number of lines of the open file
     * 
     * @param editorPart Editor part
     * @return Number of lines
     */
    public static int getNumberOfLinesInOpenEditor(IEditorPart editorPart) {
        // Assumes an ITextEditor, as displayMarker does. An empty document still reports one line.
        IEditorInput input = editorPart.getEditorInput();
        IDocument document = ((ITextEditor) editorPart).getDocumentProvider().getDocument(input);
        return document.getNumberOfLines();
    }
}
