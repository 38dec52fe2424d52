/*
 * Passes when the value's toString length strictly exceeds the rule's integer value: with value
 * "3", "abcd" passes and "abc" fails.
 */
package blackboard.platform.datavalidation.rule;

public class MinLength extends Rule
  {
    public static final String KEY = "blackboard.platform.datavalidation.rule.MinLength";
    @Override
    public boolean isValid (Object val)
      {
        boolean bStatus = false;

        int len = Integer.valueOf(getValue());
        if (len < val.toString().length())
          bStatus = true;

        return bStatus;
      }
  }
