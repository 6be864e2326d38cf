package com.privavo.cloud.models;

/**
 * A text document such as the service clause.
 */
public class Document {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
