package com.veldedex.domain.repository;

import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;
import com.veldedex.ui.dialog.TagPracticeDialogResult;

import java.util.List;

public interface ISpaceRepo {

    List<Space> getAllSpaces();

    /**
     * True once the server accepted the snippet; false after the failure was shown to the user.
     */
    boolean addSnippetToSession(FileWorkshop fileWorkshop, Space space);

    /**
     * @return the id of the new craft tag, empty or null when it failed
     */
    String addPracticeToSession(TagPracticeDialogResult tagPracticeDialogResult);
}
