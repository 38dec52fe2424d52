/*
 * Carries one comment in display form: ids, author, subject and date as strings, plus a formatted
 * body and a manage flag. Every value is fixed at construction, and getManageUrl turns the comment
 * id string into a script link that calls submitModify.
 */
package blackboard.platform.contentarea.service;

import blackboard.base.FormattedText;

public class CommentView {

    private String _commentIdStr;
    private String _entityIdStr;
    private String _author;
    private String _subject;
    private FormattedText _body;
    private String _date;
    private boolean _canRemove;
    private boolean _canManage;

    /**
     * Each of the six object arguments must be non-null, or an IllegalArgumentException naming it
     * is thrown; only the manage flag goes unchecked, and it is what getCanManage returns.
     */
    public CommentView(String commentIdStr, String entityIdStr, String author, String subject, FormattedText body, String date, boolean manage) {
        // Sanity check
        if (null == commentIdStr)
            throw new IllegalArgumentException(" commentIdStr is null ");
        if (null == entityIdStr)
            throw new IllegalArgumentException(" entityIdStr is null ");
        if (null == author)
            throw new IllegalArgumentException(" author is null ");
        if (null == subject)
            throw new IllegalArgumentException(" subject is null ");
        if (null == body)
            throw new IllegalArgumentException(" body is null ");
        if (null == date)
            throw new IllegalArgumentException(" date is null ");
        _commentIdStr = commentIdStr;
        _entityIdStr = entityIdStr;
        _author = author;
        _subject = subject;
        _body = body;
        _date = date;
        _canManage = manage;
    }

    public String getCommentIdStr() {
        return _commentIdStr;
    }

    public String getAuthor() {
        return _author;
    }

    public String getEntityIdStr() {
        return _entityIdStr;
    }

    public String getDate() {
        return _date;
    }

    public String getSubject() {
        return _subject;
    }

    public FormattedText getBody() {
        return _body;
    }

    public boolean getCanManage() {
        return _canManage;
    }

    public boolean getCanRemove() {
        return _canRemove;
    }

    /**
     * For an id string of _5_1 this returns javascript:submitModify('_5_1'); with the id inserted
     * as is.
     */
    public String getManageUrl() {
        return "javascript:submitModify('" + _commentIdStr + "');";
    }

}
