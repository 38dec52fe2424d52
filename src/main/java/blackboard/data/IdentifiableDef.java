package blackboard.data;

/**
 * Attribute names shared by every Identifiable.
 */
public interface IdentifiableDef
{
  public static final String ID = "id";
}
