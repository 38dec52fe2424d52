package blackboard.platform.institutionalhierarchy.service;

/**
 * The kinds of objects that data integration associates with nodes of the hierarchy.
 */
public enum ObjectType
{
  Course, Organization, User
}
