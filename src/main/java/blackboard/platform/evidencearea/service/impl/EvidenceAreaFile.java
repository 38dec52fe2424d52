/*
 * Maps a row of the evdnc_file table to a record that links one evidence-area content item to one
 * file attachment through their ids, with separate fields for the loaded objects themselves.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.evidencearea.EvidenceAreaContent;

@Table("evdnc_file")
public class EvidenceAreaFile extends AbstractIdentifiable
{
  /**
   * One DataType is built once for the class and shared by every instance through getDataType.
   */
  private static final DataType DATA_TYPE = new DataType(EvidenceAreaFile.class);

  @Column("evdnc_content_pk1")
  @RefersTo(EvidenceAreaContent.class)
  private Id _artifactContentId;

  @Column("files_pk1")
  @RefersTo(Attachment.class)
  private Id _attachmentId;
  private EvidenceAreaContent _content;
  private Attachment _attachment;

  public DataType getDataType()
    throws RuntimeException
  {
    return DATA_TYPE;
  }

  public Id getArtifactContentId() {
    return _artifactContentId;
  }

  public void setArtifactContentId(Id artifactContentId) {
    this._artifactContentId = artifactContentId;
  }

  public Id getAttachmentId() {
    return _attachmentId;
  }

  public void setAttachmentId(Id attachmentId) {
    this._attachmentId = attachmentId;
  }

  public EvidenceAreaContent getContent() {
    return _content;
  }

  public void setContent(EvidenceAreaContent content) {
    this._content = content;
  }

  public Attachment getAttachment() {
    return _attachment;
  }

  public void setAttachment(Attachment attachment) {
    this._attachment = attachment;
  }
}
