package blackboard.collab.persist.impl;

/**
 * What a session or archive search phrase is matched against.
 */
public enum SearchCriteria
{
  TITLE, START_DATE, END_DATE, CREATE_DATE
}
