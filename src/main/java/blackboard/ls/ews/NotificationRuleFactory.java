/*
 * Per-rule-type strategy that supplies database and page formatters, plus a status renderer for
 * one rule definition and membership.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.text.Formatter;

public interface NotificationRuleFactory {

    <T extends Comparable<?>> Formatter<T> newDbFormatter();

    <T extends Comparable<?>> Formatter<T> newPageFormatter();
    NotificationRuleStatusRender newRenderer(RuleDef ruleDef, CourseMembership cm);
}
