/*
 * Immutable text range made of a begin and an end Point, each holding a character offset and a
 * line number. The constructor builds both points from four plain coordinates.
 */
package com.veldedex.domain.entity.helpers;

public class Position {
    private final Point begin;
    private final Point end;

    public Position(int beginCharacter, int beginLine, int endCharacter, int endLine) {
        this.begin = new Point(beginCharacter, beginLine);
        this.end = new Point(endCharacter, endLine);
    }

    public Point getBegin() {
        return begin;
    }

    public Point getEnd() {
        return end;
    }

    public static class Point {
        private final int character;
        private final int line;

        public Point(int character, int line) {
            this.character = character;
            this.line = line;
        }

        public int getLine() {
            return line;
        }
    }
}
