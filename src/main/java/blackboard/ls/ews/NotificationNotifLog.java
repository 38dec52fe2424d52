package blackboard.ls.ews;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * Each row records when a course user was last notified for a rule, keyed by the rule and the
 * course user foreign keys.
 */
@Table("ews_notif_log")
public class NotificationNotifLog extends AbstractIdentifiable {

	public static final DataType DATA_TYPE = new DataType(NotificationNotifLog.class);


	@Column(value = "ews_rule_pk1", def = "ewsRuleId")
	@RefersTo(NotificationRule.class)
	private Id _ruleId; //foreign key to the ews item

	@Column(value = "course_users_pk1", def = "courseUsersId")
	@RefersTo(CourseUserInformation.class)
	private Id _courseUserId; //foreign key to the user

	@Column(value = "last_notified_date", def = "lastNotifiedDate")
	private Calendar _lastNotifiedDate;


	/**
	 * @param date
	 *            the Date last notified to set
	 */
	public void setLastNotifiedDated(Calendar date) {
		_lastNotifiedDate = date;
	}

	/**
	 * @return Date the Date last notified
	 */
	public Calendar getLastNotifiedDated() {
		return _lastNotifiedDate;
	}

	/**
	 * @param ruleId
	 *            the id of the rule to set
	 */
	public void setRuleId(Id ruleId) {
		_ruleId = ruleId;
	}

	/**
	 * @param courseUserId
	 *            the id of the course user to set
	 */
	public void setCourseUserId(Id courseUserId) {

		_courseUserId = courseUserId;
	}

	/**
	 * @return Id the rule Id
	 */
	public Id getRuleId() {
		return _ruleId;
	}

	/**
	 * @return Id the course user Id
	 */
	public Id getCourseUserId() {

		return _courseUserId;
	}

	/**
	 * Equality needs the same id, rule id and course user id; null fields compare equal to null
	 * through ObjectUtils.
	 */
	@Override
	public boolean equals(Object notificationNotifLog) {
		boolean isEqual = false;

		if (this == notificationNotifLog) {
			isEqual = true;
		} else if (notificationNotifLog instanceof NotificationNotifLog) {
			NotificationNotifLog notifLog = (NotificationNotifLog) notificationNotifLog;

			//must be the same Id, rule Id and course user Id
			isEqual = ObjectUtils.equals(this.getId(), notifLog
			.getId())
			&& ObjectUtils.equals(_ruleId, notifLog._ruleId)
			&& ObjectUtils.equals(_courseUserId, notifLog._courseUserId);

			return isEqual;
		}

		return isEqual;
	}

	/**
	 * Uses the same three fields as equals, so equal logs always share a hash; the sum can
	 * overflow, which is harmless for hashing.
	 */
	@Override
	public int hashCode() {
		int hash = 0;

		hash = ObjectUtils.hashCode(getId()) + ObjectUtils.hashCode(_ruleId)+ ObjectUtils.hashCode(_courseUserId);

		return 31 * hash;
	}
}
