package blackboard.collab.persist.impl;

/**
 * Which sessions a filtered load keeps; HAS_ARCHIVES is applied after the query.
 */
public enum FilterCriteria
{
  AVAILABLE, FUTURE_AVAILABLE, HAS_ARCHIVES
}
