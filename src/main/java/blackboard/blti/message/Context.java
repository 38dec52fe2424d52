/*
 * A mutable holder for six string attributes describing a launch's context. The setters store
 * their arguments exactly as given, with no validation or trimming. A getter returns null until
 * its setter has been called.
 */
package blackboard.blti.message;

/**
 * The context (course or group) of the consumer a launch came from.
 */
public class Context
{
  /**
   * Every field starts as null and changes only through its own setter, so unset attributes read
   * back as null rather than as empty strings.
   */
  private String _id;
  private String _type;
  private String _title;
  private String _label;
  private String _lisCourseOfferingSourcedId;
  private String _lisCourseSectionSourcedId;

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getLisCourseOfferingSourcedId()
  {
    return _lisCourseOfferingSourcedId;
  }

  public void setLisCourseOfferingSourcedId(String lisCourseOfferingSourcedId)
  {
    _lisCourseOfferingSourcedId = lisCourseOfferingSourcedId;
  }

  public String getLisCourseSectionSourcedId()
  {
    return _lisCourseSectionSourcedId;
  }

  public void setLisCourseSectionSourcedId(String lisCourseSectionSourcedId)
  {
    _lisCourseSectionSourcedId = lisCourseSectionSourcedId;
  }
}
