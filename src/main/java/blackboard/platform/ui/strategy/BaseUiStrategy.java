package blackboard.platform.ui.strategy;

import blackboard.platform.context.Context;

/**
 * Base of the UI strategies: a strategy decides, for the operation the user is about to perform
 * in a context, whether it is allowed and where the pages around it lead.
 */
public abstract class BaseUiStrategy
{
  /**
   * The operations a UI strategy answers for.
   */
  public static enum Operation
  {
    Create, View, Edit, Delete
  }

  private Operation _operation;
  private Context _context;

  public Operation getOperation()
  {
    return _operation;
  }

  public void setOperation(Operation operation)
  {
    _operation = operation;
  }

  public Context getContext()
  {
    return _context;
  }

  public void setContext(Context context)
  {
    _context = context;
  }

  /**
   * @return Whether the current user may perform the operation.
   */
  public abstract boolean isEntitled();
}
