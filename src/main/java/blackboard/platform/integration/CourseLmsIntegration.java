/*
 * Links a course to an LMS integration as one row of course_lms_integrations, and carries the
 * external source id and source for that course plus two conversion flags. Both keys start as
 * Id.UNSET_ID and both strings as null until set or loaded, and each accessor reads or writes one
 * field directly.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.ExternalCourse;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("course_lms_integrations")
public class CourseLmsIntegration extends AbstractIdentifiable implements ExternalCourse
{
  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  /**
   * Backed by the is_proxy_ind column, so the converted flag is the stored proxy indicator under
   * another name.
   */
  public boolean isConverted()
  {
    return _isConvertedInd;
  }

  public void setConverted(boolean isConverted)
  {
    _isConvertedInd = isConverted;
  }

  public boolean isInConversion()
  {
    return _inConversionInd;
  }

  public void setInConversion(boolean inConversion)
  {
    _inConversionInd = inConversion;
  }

  public Id getLmsIntegrationId()
  {
    return _lmsIntegrationId;
  }

  public void setLmsIntegrationId(Id integrationId)
  {
    _lmsIntegrationId = integrationId;
  }

  public String getSourcedidId()
  {
    return _sourcedidId;
  }

  public void setSourcedidId(String sourcedidId)
  {
    _sourcedidId = sourcedidId;
  }

  public String getSourcedidSource()
  {
    return _sourcedidSource;
  }

  public void setSourcedidSource(String sourcedidSource)
  {
    _sourcedidSource = sourcedidSource;
  }

  public static final DataType DATA_TYPE = new DataType(CourseLmsIntegration.class);

  @Column(value="course_pk1", def="courseId")
  @RefersTo(Course.class)
  private Id _courseId = Id.UNSET_ID;

  @RefersTo(LmsIntegration.class)
  @Column(value="lms_integrations_pk1", def="lmsIntegrationId")
  private Id _lmsIntegrationId = Id.UNSET_ID;

  @Column(value="sourcedid_id", def="sourcedidId", multiByte=true)
  private String _sourcedidId = null;

  @Column(value="sourcedid_source", def="sourcedidSource", multiByte=true)
  private String _sourcedidSource = null;

  /**
   * Boolean.FALSE unboxes to false here; the primitive field cannot hold null, so an unset flag
   * reads as false.
   */
  @Column(value="is_proxy_ind", def="isProxyIndicator")
  private boolean _isConvertedInd = Boolean.FALSE;

  @Column(value="in_conversion_ind", def="inConversionIndicator")
  private boolean _inConversionInd = Boolean.FALSE;
}
