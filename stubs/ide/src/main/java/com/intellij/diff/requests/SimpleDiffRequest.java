// Stand-in for the IDE's SimpleDiffRequest: two contents with their titles.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.List;

public class SimpleDiffRequest extends DiffRequest {
    private final String title;
    private final List<DiffContent> contents;
    private final List<String> contentTitles;

    public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
        this.title = title;
        this.contents = List.of(content1, content2);
        // Null side titles throw here via List.of; the IDE accepts them.
        this.contentTitles = List.of(title1, title2);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public List<DiffContent> getContents() {
        return contents;
    }

    public List<String> getContentTitles() {
        return contentTitles;
    }
}
