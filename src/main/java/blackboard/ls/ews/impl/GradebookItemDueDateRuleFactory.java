/*
 * Builds the due-date rule's parts: shared static Calendar formatters for the database and page
 * forms of a date, and a new due-date status renderer for each rule definition and course
 * membership pair.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.GradebookItemDueDateRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.CalendarDbFormatter;
import blackboard.ls.ews.text.CalendarPageFormatter;
import blackboard.text.Formatter;

import java.util.Calendar;

public class GradebookItemDueDateRuleFactory implements NotificationRuleFactory {
	/**
	 * Created once when the class loads; both formatter methods return these same instances on
	 * every call.
	 */
	private static final Formatter<Calendar> DB_FORMATTER = new CalendarDbFormatter();
	private static final Formatter<Calendar> PAGE_FORMATTER = new CalendarPageFormatter();

	@Override
	public Formatter<Calendar> newDbFormatter() { return DB_FORMATTER; }
	@Override
	public Formatter<Calendar> newPageFormatter() { return PAGE_FORMATTER; }
	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef ruleDef, CourseMembership cm) { return new GradebookItemDueDateRuleStatusRender(ruleDef, cm); }
}
