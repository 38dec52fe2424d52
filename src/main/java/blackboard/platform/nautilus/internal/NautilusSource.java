/*
 * Describes one notification source by its type string, a resource key for its display name, and
 * the course navigation application type of the tool it belongs to. The fields are set by the
 * constructor and can be replaced through setters.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.navigation.CourseNavigationApplicationType;

public class NautilusSource
{
  private String _type; 
  private String _nameKey; 
  
  private CourseNavigationApplicationType _parentToolType; 

  public NautilusSource(String type, String nameKey, CourseNavigationApplicationType parentToolType)
  {
    _type = type;
    _nameKey = nameKey;
    _parentToolType = parentToolType;
  }

  public void setNameKey(String nameKey)
  {
    _nameKey = nameKey;
  }

  public void setParentToolType(CourseNavigationApplicationType parentToolType)
  {
    _parentToolType = parentToolType;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getNameKey()
  {
    return _nameKey;
  }

  public CourseNavigationApplicationType getParentToolType()
  {
    return _parentToolType;
  }

  public String getType()
  {
    return _type;
  }
}
