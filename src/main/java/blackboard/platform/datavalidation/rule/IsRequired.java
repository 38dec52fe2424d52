/*
 * Fails only when the rule's value is Y (in any case) and the checked value is null; any non-null
 * value passes.
 */
package blackboard.platform.datavalidation.rule;

public class IsRequired extends Rule
  {
    public static final String KEY = "blackboard.platform.datavalidation.rule.IsRequired";
    private static final String TRUE = "Y";

    @Override
    public boolean isValid  (Object val)
      {
      System.out.println("getvalue: " + this.getValue());
        if (this.getValue().equalsIgnoreCase(TRUE) &&
            val == null)
            return false;

      return true;
      }
  }
