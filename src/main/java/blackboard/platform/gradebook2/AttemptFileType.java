/*
 * Kinds of attempt files, each with a lowercase folder name whose uppercase form is its database
 * code, matching the mapped values S, C and N.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.impl.mapping.EnumValueMapping;

@EnumValueMapping(values = {"S", "C", "N"})
public enum AttemptFileType
{
  STUDENT("s"),
  INSTRUCTOR_COMMENTS("c"),
  INSTRUCTOR_NOTES("n");

  private String folderName;

  private AttemptFileType(String folderName)
  {
    this.folderName = folderName;
  }

  public String getFolderName()
  {
    return folderName;
  }
  
  public String getDBName()
  {
    return folderName.toUpperCase();
  }
}
