package blackboard.data.course.convert.impl;

/**
 * One line of the error summary of a conversion report.
 */
public class ReportSummaryItem
{
}
