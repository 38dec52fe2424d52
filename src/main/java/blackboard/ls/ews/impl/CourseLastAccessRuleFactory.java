/*
 * Supplies the course-last-access rule's Integer formatters, one for database values and one for
 * page values, and a status renderer for each rule and membership pair.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseLastAccessRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.IntegerDbFormatter;
import blackboard.ls.ews.text.IntegerPageFormatter;
import blackboard.text.Formatter;

public class CourseLastAccessRuleFactory implements NotificationRuleFactory {
	private static final Formatter<Integer> DB_FORMATTER = new IntegerDbFormatter();
	private static final Formatter<Integer> PAGE_FORMATTER = new IntegerPageFormatter();
	
	/**
	 * Returns the same static instance on every call, not a new one, so all callers share one
	 * formatter object.
	 */
	@Override
	public Formatter<Integer> newDbFormatter() { return DB_FORMATTER; }
	@Override
	public Formatter<Integer> newPageFormatter() { return PAGE_FORMATTER; }
	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef ruleDef, CourseMembership cm) { return new CourseLastAccessRuleStatusRender(ruleDef, cm); }
}
