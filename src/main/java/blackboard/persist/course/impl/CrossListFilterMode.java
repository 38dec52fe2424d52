package blackboard.persist.course.impl;

/**
 * Which cross-listed courses a course search leaves out.
 */
public enum CrossListFilterMode
{
  /** Leaves out master and child courses. */
  EXCLUDE_CROSS_LISTED,
  /** Leaves out child courses only. */
  EXCLUDE_CHILDREN
}
