package blackboard.platform.workctx;

/**
 * <p>Def class for {@link WorkContext}
 *
 */
public interface WorkContextDef
{
  /**
   * Attribute key of the WorkContext id; the membership join in WorkContextInfoSearch matches on
   * it.
   */
  public static final String ID = "id";
    
  /**
   * Dummy attribute
   */
  public static final String DUMMY_COL = "dummyAttribute";
}
