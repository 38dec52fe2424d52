/*
 * Passes when the value's toString length is strictly below the rule's integer value: with value
 * "5", "abcd" passes and "abcde" fails.
 */
package blackboard.platform.datavalidation.rule;

public class MaxLength extends Rule
  {
    public static final String KEY = "blackboard.platform.datavalidation.rule.MaxLength";
    @Override
    public boolean isValid (Object val)
      {
        boolean bStatus = false;

        int len = Integer.valueOf(getValue());
        if (len > val.toString().length())
          bStatus = true;

        return bStatus;
      }
  }
