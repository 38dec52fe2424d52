/*
 * Maps one row of attempt_receipt_file, linking a receipt to a stored content file. The file's
 * name and size are kept as columns of the row itself, so the receipt keeps them apart from what
 * the referenced ContentFile holds.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A file of a submission as the receipt records it: the stored file, its name and size.
 */
@Table("attempt_receipt_file")
public class AttemptReceiptFile extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(AttemptReceiptFile.class);

  /**
   * Back link to the owning AttemptReceipt row; nothing here checks that it is set.
   */
  @Column("attempt_receipt_pk1")
  @RefersTo(AttemptReceipt.class)
  private Id _attemptReceiptId;

  /**
   * Points at the ContentFile through files_pk1.
   */
  @Column("files_pk1")
  @RefersTo(ContentFile.class)
  private Id _fileId;

  @Column("file_name")
  private String _fileName;

  /**
   * A primitive long, so an unset size reads as 0 rather than null.
   */
  @Column("file_size")
  private long _fileSize;

  public Id getAttemptReceiptId()
  {
    return _attemptReceiptId;
  }

  public void setAttemptReceiptId(Id attemptReceiptId)
  {
    _attemptReceiptId = attemptReceiptId;
  }

  public Id getFileId()
  {
    return _fileId;
  }

  public void setFileId(Id fileId)
  {
    _fileId = fileId;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  public long getFileSize()
  {
    return _fileSize;
  }

  public void setFileSize(long fileSize)
  {
    _fileSize = fileSize;
  }
}
