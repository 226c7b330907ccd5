/*
 * Immutable pair of a line number and that line's text; only the text has a getter.
 */
package com.veldedex.domain.entity.helpers;

public class Line {
    private final int line;
    private final String content;

    public Line(int line, String content) {
        this.line = line;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
