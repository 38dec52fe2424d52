/*
 * Maps one row of attempt_receipt_user, linking a receipt to one user. The user name and full name
 * are columns of this row, so the receipt holds them apart from the users row that users_pk1
 * refers to.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A user a submission receipt was given to, and whether that user made the submission.
 */
@Table("attempt_receipt_user")
public class AttemptReceiptUser extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(AttemptReceiptUser.class);

  /**
   * Back link to the owning AttemptReceipt, matching the parent's id.
   */
  @Column("attempt_receipt_pk1")
  @RefersTo(AttemptReceipt.class)
  private Id _attemptReceiptId;

  @Column("users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Kept as a column here rather than read through _userId, so it holds whatever was set when the
   * row was built.
   */
  @Column("user_name")
  private String _userName;

  @Column("full_name")
  private String _fullName;

  /**
   * A primitive boolean stored in submitter_ind, so a row whose flag was never set reads as false,
   * not a submitter.
   */
  @Column("submitter_ind")
  private boolean _submitter;

  public Id getAttemptReceiptId()
  {
    return _attemptReceiptId;
  }

  public void setAttemptReceiptId(Id attemptReceiptId)
  {
    _attemptReceiptId = attemptReceiptId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String userName)
  {
    _userName = userName;
  }

  public String getFullName()
  {
    return _fullName;
  }

  public void setFullName(String fullName)
  {
    _fullName = fullName;
  }

  public boolean isSubmitter()
  {
    return _submitter;
  }

  public void setSubmitter(boolean submitter)
  {
    _submitter = submitter;
  }
}
