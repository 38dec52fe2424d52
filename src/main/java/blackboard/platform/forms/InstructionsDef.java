package blackboard.platform.forms;

public interface InstructionsDef extends OrderableElementDef
{
  /**
   * Id of the parent StepDef
   */
  public static final String STEP_ID = "StepId";

  /**
   * The instructions text
   */
  public static final String TEXT = "Text";
}
