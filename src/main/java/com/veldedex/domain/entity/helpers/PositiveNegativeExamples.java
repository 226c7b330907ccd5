/*
 * Positive and negative examples of a tag, where each example is a position plus a preview of the
 * file it comes from. The nested classes ignore unknown properties when they are read from JSON.
 * Each example can turn its preview lines back into text and report a language, which falls back
 * to the path's extension.
 */
package com.veldedex.domain.entity.helpers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class PositiveNegativeExamples {
    private List<Example> negative;
    private List<Example> positive;

    public List<Example> getNegative() {
        return negative;
    }

    public void setNegative(List<Example> negative) {
        this.negative = negative;
    }

    public List<Example> getPositive() {
        return positive;
    }

    public void setPositive(List<Example> positive) {
        this.positive = positive;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Example {
        private Position position;
        private FileWorkshopPreview fileWorkshopPreview;

        public Position getPosition() {
            return position;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        public FileWorkshopPreview getFileWorkshopPreview() {
            return fileWorkshopPreview;
        }

        public void setFileWorkshopPreview(FileWorkshopPreview fileWorkshopPreview) {
            this.fileWorkshopPreview = fileWorkshopPreview;
        }

        /**
         * Strips \r and \n from every line and appends exactly one \n after each, so lines "a\r"
         * and "b" give "a\nb\n" and no lines give "". Needs a non-null preview.
         */
        public String getExampleContent() {
            StringBuilder exampleContent = new StringBuilder();
            for (Line line : fileWorkshopPreview.getContents()) {
                String contentFormatted = line.getContent().replaceAll("\\r", "").replaceAll("\\n","");
                exampleContent.append(contentFormatted);
                exampleContent.append("\n");
            }
            return exampleContent.toString();
        }

        public String getLang() {
            return fileWorkshopPreview.getLang();
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        private static class FileWorkshopPreview {
            private String path;
            private String lang;
            private List<Line> contents;

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            /**
             * When there is no lang for FileWorkshopPreview, this method extracts the file extension contained in the path to approximate the lang.
             * @return lang if exists else approximation of lang by extracting the extension from path string
             */
            public String getLang() {
                return lang != null ? lang : extractExtensionFromPath();
            }

            public void setLang(String lang) {
                this.lang = lang;
            }

            public List<Line> getContents() {
                return contents;
            }

            public void setContents(List<Line> contents) {
                this.contents = contents;
            }

            /**
             * Takes the text after the last dot, so "src/Main.java" gives "java". A path with no
             * dot returns the whole path, and "." returns null because split drops trailing empty
             * strings and leaves an empty array.
             */
            private String extractExtensionFromPath() {
                String[] pathSplit = path.split("\\.");
                return pathSplit.length > 0 ? pathSplit[pathSplit.length - 1] : null;
            }
        }
    }
}
