/*
 * Pairs grade-rule formatters with a new grade status renderer for each rule and membership. The
 * database formatter is typed to Float, while the page formatter takes any Number, so display code
 * can pass other numeric types.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.GradebookItemGradeRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.FloatDbFormatter;
import blackboard.ls.ews.text.FloatPageFormatter;
import blackboard.text.Formatter;

public class GradebookItemGradeRuleFactory implements NotificationRuleFactory {
	private static final Formatter<Float> DB_FORMATTER = new FloatDbFormatter();
	/**
	 * Typed to Number rather than Float, unlike the database formatter above.
	 */
	private static final Formatter<Number> PAGE_FORMATTER = new FloatPageFormatter();

	@Override
	public Formatter<Float> newDbFormatter() { return DB_FORMATTER; }

	@Override
	public Formatter<Number> newPageFormatter() { return PAGE_FORMATTER; }
	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef ruleDef, CourseMembership cm) { return new GradebookItemGradeRuleStatusRender(ruleDef, cm); }
}
