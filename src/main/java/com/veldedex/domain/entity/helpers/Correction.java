/*
 * Splits file content into numbered lines when it is built, and pairs them with a tag id and a
 * space id.
 */
package com.veldedex.domain.entity.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Correction {

    private final String craftTagId;
    private final String spaceId;
    private List<Line> contents;

    public Correction(String craftTagId, String spaceId, String fileContent) {
        this.craftTagId = craftTagId;
        this.spaceId = spaceId;

        // readLine splits on \n, \r or \r\n and drops the terminators. Numbering starts at 0, and
        // empty content yields an empty list.
        BufferedReader reader = new BufferedReader(new StringReader(fileContent));
        try {
            int line = 0;
            String content;
            contents = new ArrayList<>();

            while ((content = reader.readLine()) != null) {
                contents.add(new Line(line, content));
                line++;
            }
        } catch (IOException ignored) {

        }
    }

    public String getCraftTagId() {
        return craftTagId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public List<Line> getContents() {
        return contents;
    }
}
