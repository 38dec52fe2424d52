/*
 * Models a user-to-course pairing stored as a row of the enroll_requests table, with the user id
 * in users_pk1 and the course id in crsmain_pk1 as the column annotations declare. Both ids
 * default to Id.UNSET_ID, so an instance built with the no-argument constructor holds unset ids
 * until its setters are called.
 */
package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("enroll_requests")
public class EnrollRequest extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(EnrollRequest.class);
  
  @Column(value="users_pk1", def="userId")
  @RefersTo(User.class)
  private Id _userId = Id.UNSET_ID;
  
  @Column(value="crsmain_pk1", def="courseId")
  @RefersTo(Course.class)
  private Id _courseId = Id.UNSET_ID;
  
  public EnrollRequest()
  {
  }
  
  public EnrollRequest(Id userId, Id courseId)
  {
    this._userId = userId;
    this._courseId = courseId;
  }
  
  public Id getUserId()
  {
    return _userId;
  }
  
  public void setUserId(Id userId)
  {
    this._userId = userId;
  }
  
  public Id getCourseId()
  {
    return _courseId;
  }
  
  public void setCourseId(Id courseId)
  {
    this._courseId = courseId;
  }
}
