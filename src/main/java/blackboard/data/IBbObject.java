package blackboard.data;

import java.util.Calendar;

/**
 * A data object that keeps its values in BbAttributes.
 */
public interface IBbObject extends Identifiable
{
  public BbAttributes getBbAttributes();

  public Calendar getCreatedDate();

  public void setCreatedDate(Calendar createdDate);

  public Calendar getModifiedDate();

  public void setModifiedDate(Calendar modifiedDate);

  public void validate() throws ValidationException;
}
