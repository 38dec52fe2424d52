/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's announcement value object.
 */
package com.webct.platform.sdk.announcement;

import com.webct.platform.sdk.context.gen.SourcedIDVO;

import java.util.Calendar;

public class AnnouncementVO {
    private String _title;
    private String _message;
    private String[] _targetedRoles;
    private boolean _popup;
    private boolean _messageHTML;
    private Calendar _startDate;
    private Calendar _endDate;
    private SourcedIDVO[] _targetSourcedIds;
    private SourcedIDVO _originSourcedId;
    private long _announcementId;

    public void setTitle(String title) {
        _title = title;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setTargetedRoles(String[] targetedRoles) {
        _targetedRoles = targetedRoles;
    }

    public void setPopup(boolean popup) {
        _popup = popup;
    }

    public void setMessageHTML(boolean messageHTML) {
        _messageHTML = messageHTML;
    }

    public void setStartDate(Calendar startDate) {
        _startDate = startDate;
    }

    public void setEndDate(Calendar endDate) {
        _endDate = endDate;
    }

    public void setTargetSourcedIds(SourcedIDVO[] targetSourcedIds) {
        _targetSourcedIds = targetSourcedIds;
    }

    public void setOriginSourcedId(SourcedIDVO originSourcedId) {
        _originSourcedId = originSourcedId;
    }

    public void setAnnouncementId(long announcementId) {
        _announcementId = announcementId;
    }
}
