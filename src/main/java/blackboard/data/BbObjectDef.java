package blackboard.data;

/**
 * Attribute names shared by every BbObject.
 */
public interface BbObjectDef extends IdentifiableDef
{
  public static final String CREATED_DATE = "createdDate";
  public static final String MODIFIED_DATE = "modifiedDate";
}
