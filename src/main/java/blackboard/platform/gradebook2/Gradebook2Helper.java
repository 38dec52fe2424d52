/*
 * Finds the displayed title of the gradebook type whose id has the same external string as the
 * given id; a null list or id gives the no-category title, and no match gives null.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.List;

public class Gradebook2Helper
{
  public static String getCategory(List<GradebookType> types, Id id)
  {
    if(id==null || types == null)
    {
      return GradebookType.getNoCategoryTitle();
    }
    String type = id.toExternalString();
    for (GradebookType t : types)
    {
      if(t.getId().toExternalString().equals(type))
      {
        return t.getDisplayedTitle();
      }
    }
    return null;
  }
}
