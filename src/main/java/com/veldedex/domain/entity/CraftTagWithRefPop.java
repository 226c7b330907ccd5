/*
 * A tag joined with its full reference, its content lines, its flag and its space. Given a file's
 * lines and its whole text, computePositionInFile finds the first place where the content lines
 * appear in consecutive lines and stores that span as the position. getTagDetails then turns the
 * span into a human-readable line range. Equality and hashing use only _id.
 */
package com.veldedex.domain.entity;

import com.veldedex.domain.entity.helpers.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CraftTagWithRefPop {

    private String _id; //craftTag id
    private CraftTagReference craftTagReference;
    private String[] content;
    private boolean isPositive;
    private Position position; //position in file
    private String space;

    public CraftTagWithRefPop(){
    }

    /**
     * position is reset first, so it stays null whenever no match is found or the content is
     * empty.
     */
    public void computePositionInFile(String[] currentFileByLine, String currentFileString){
        position = null;
        String[] craftTagContent = getContent();

        if( craftTagContent.length > 0){
            // Joins the content lines with no separator; this is a quick check against the whole
            // file text before the line-by-line scan.
            String craftTagContentReduced = Arrays.stream(craftTagContent).reduce("",(acc,val) -> acc + val);
            boolean isCraftTagContentInFile = currentFileString.contains(craftTagContentReduced);

            if( isCraftTagContentInFile ){
                for( int currentLineIndex = 0; currentLineIndex < currentFileByLine.length; currentLineIndex++){
                    String currentLine = currentFileByLine[currentLineIndex];

                    // Empty file lines are skipped as start candidates. The first line that
                    // contains the first content line and completes a match wins, and the loop
                    // breaks there.
                    if( currentLine.length() > 0 && currentLine.contains(craftTagContent[0])){
                        int endLine = computeEndLineInFile(currentFileByLine,craftTagContent,currentLineIndex);

                        if(endLine != -1) {
                            // The begin and end lines are zero-based indices into
                            // currentFileByLine.
                            this.position = new Position(0, currentLineIndex, 0, endLine);
                            break;
                        }
                    }
                }
            }
        }
    }

    public String getTagDetails(){
        String positiveOrNegative = isPositive ? "Positive" : "Negative";
        int beginLine = position.getBegin().getLine();
        int endLine = position.getEnd().getLine();
        String lineDescription = endLine-beginLine == 0 ?
                "at line " + (beginLine+1) :
                "from line " + (beginLine+1) + " to line " + (endLine+1);

        return positiveOrNegative + " tag " + lineDescription;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public CraftTagReference getCraftTagReference() {
        return craftTagReference;
    }

    public void setCraftTagReference(CraftTagReference craftTagReference) {
        this.craftTagReference = craftTagReference;
    }

    /**
     * Works on a copy and drops only the leading empty strings, so ["", "", "a", ""] becomes ["a",
     * ""]. content must be non-null.
     */
    public String[] getContent() {
        List<String> contentList = new ArrayList<>(Arrays.asList(content));

        //if the first elements are empty remove them
        while(!contentList.isEmpty() && contentList.get(0).isEmpty()){
            contentList.remove(0);
        }

        return contentList.toArray(new String[0]);
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    public boolean getIsPositive() {
        return isPositive;
    }

    public void setIsPositive(boolean positive) {
        isPositive = positive;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CraftTagWithRefPop) {
            CraftTagWithRefPop other = (CraftTagWithRefPop) obj;
            // Throws if this _id is null.
            return _id.equals(other._id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    /**
     * Walks content line i against file line index+i. Each intermediate line must equal or contain
     * its content line, and the last must contain it. The result is the index of the last file
     * line, or -1 on a mismatch or when the file ends first. For content ["a","b"] and file ["x
     * a","b c"] with index 0, the result is 1.
     */
    private int computeEndLineInFile(String[] currentFileLines, String[] craftTagContent, int index){
        int endLine = -1;

        for( int i=0; i < craftTagContent.length  && (index+i) < currentFileLines.length  ; i++ ){

            boolean isIAtLastCraftTagContentLine = i == craftTagContent.length - 1;
            boolean isCurrentCraftTagContentLineIncludesInCurrentFileLine
                    = currentFileLines[index+i].contains(craftTagContent[i]);

            if (isIAtLastCraftTagContentLine) {
                if (isCurrentCraftTagContentLineIncludesInCurrentFileLine) {
                    endLine = (index + i);
                } else {
                    break;
                }
            }else{
                boolean isCurrentCraftTagContentLineEqualsCurrentFileLine
                        = currentFileLines[index+i].equals(craftTagContent[i]);

                if (!isCurrentCraftTagContentLineEqualsCurrentFileLine &&
                        !isCurrentCraftTagContentLineIncludesInCurrentFileLine) {
                    break;
                }
            }
        }
        return endLine;
    }
}
