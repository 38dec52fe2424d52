package blackboard.platform.validation.constraints;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.SettableValue;
import blackboard.platform.validation.ConstraintViolationException;

/**
 * Enforces a text length within the configured bounds.
 */
public class LengthHandler implements ConstraintHandler<Length>
{
  public void validate(Object target, Object value, Length constraint) throws ConstraintViolationException
  {
    String str;

    // Extract out the target using a type suitable for measurements.
    if (value instanceof BbFile)
    {
      // Treat the length of the file path, instead of the actual content in the file.
      str = ((BbFile) value).getPath();
    }
    else if (value instanceof FormattedText)
    {
      // Measure the raw text.
      str = ((FormattedText) value).getText();
    }
    else if (value instanceof SettableValue)
    {
      // Measure the value held (data integration operations).
      str = (String) ((SettableValue<?>) value).get();
    }
    else
    {
      // Any other non-null type throws ClassCastException here rather than a constraint violation.
      str = (String) value;
    }

    // Null passes, and so does a file or text whose path or text is null; with the default bounds
    // any length is accepted.
    if (str != null && (str.length() < constraint.min() || str.length() > constraint.max()))
    {
      throw new ConstraintViolationException(constraint.bundle(), constraint.message());
    }
  }
}
