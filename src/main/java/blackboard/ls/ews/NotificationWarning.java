/*
 * A persistent row in the ews_status table that links a rule id and a course-user id to a status
 * value and a last-notified date. Equality and hashing use the id, the rule id, the course-user id
 * and the value, but not the notified date. Two warnings that differ only in when they were
 * notified therefore count as equal in sets and maps.
 */
package blackboard.ls.ews;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.util.StringUtil;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * Represents a user id and a rule value pair
 */
@Table("ews_status")
public class NotificationWarning extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(NotificationWarning.class);
    @Column(value="ews_rule_pk1", def="ewsRuleId")
    @RefersTo(NotificationRule.class)
    private Id _ruleId;

    @Column(value="course_users_pk1", def="courseUsersId")
    @RefersTo(CourseUserInformation.class)
    private Id _courseUserId;

    /**
     * Marked multiByte so the stored status text can hold non-ASCII characters.
     */
    @Column(value="rule_status_value", def="ruleValue", multiByte=true)
    private String _ruleValue;

    @Column(value="last_notified_date", def="lastNotifiedDate")
    private Calendar _lastNotifiedDate;

    public void setLastNotifiedDated(Calendar date){
        _lastNotifiedDate = date;
    }

    public Calendar getLastNotifiedDated(){
        return _lastNotifiedDate;
    }

    public void setRuleId(Id ruleId){
        _ruleId = ruleId;
    }

    public void setCourseUserId(Id courseUserId){
        _courseUserId = courseUserId;
    }

    public void setRuleValue(String ruleValue){
        _ruleValue = ruleValue;
    }

    public String getRuleValue(){
        return _ruleValue;
    }

    public Id getRuleId() {
        return _ruleId;
    }

    public Id getCourseUserId() {
        return _courseUserId;
    }

    @Override
    public boolean equals(Object notificationWarning){
        boolean isEqual = false;
        if (this == notificationWarning)
        {
            isEqual = true;
        }
        else if (notificationWarning instanceof NotificationWarning)
        {
            NotificationWarning warning = (NotificationWarning) notificationWarning;
            isEqual = ObjectUtils.equals(getId(),warning.getId())
                && StringUtil.isEqual(_ruleValue, warning._ruleValue)
                && ObjectUtils.equals(_ruleId,warning._ruleId)
                && ObjectUtils.equals(_courseUserId,warning._courseUserId);
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Sums the hashes of the same four fields that equals compares, so equal warnings hash
        // alike. A null field adds 0 here, and overflow simply wraps.
        int hash =  ObjectUtils.hashCode(getId())
                    +ObjectUtils.hashCode(_ruleId)
                    +ObjectUtils.hashCode(_courseUserId)
                    +ObjectUtils.hashCode(_ruleValue);

        return 31*hash;
    }
}
