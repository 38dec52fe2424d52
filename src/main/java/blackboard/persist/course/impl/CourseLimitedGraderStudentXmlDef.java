package blackboard.persist.course.impl;

/**
 * Xml definition of the limited grader student pairings of a course; the persister writes its
 * element names directly.
 */
public interface CourseLimitedGraderStudentXmlDef
{
}
