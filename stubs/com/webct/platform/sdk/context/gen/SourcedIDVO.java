/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's sourced id (source
 * system plus the id there).
 */
package com.webct.platform.sdk.context.gen;

public class SourcedIDVO {
    private String _myID;
    private String _source;

    public void setMyID(String myID) {
        _myID = myID;
    }

    public void setSource(String source) {
        _source = source;
    }
}
