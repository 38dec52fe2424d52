/*
 * Holds a formatted text body linked to one piece of evidence area template content, mapped to the
 * evdnc_text table by its annotations. The content id column refers to
 * EvidenceAreaTemplateContent, and the text is split across two columns. The accessors only store
 * and return values, with no checks or defaulting.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;

import java.io.Serializable;

@Table("evdnc_text")
public class EvidenceAreaText extends AbstractIdentifiable implements Serializable
{

  private static final long             serialVersionUID = 1942957241559300430L;
  /**
   * One shared instance, built from this class, that getDataType returns on every call.
   */
  private static final DataType         DATA_TYPE        = new DataType(EvidenceAreaText.class);

  @Column("evdnc_content_pk1")
  @RefersTo(EvidenceAreaTemplateContent.class)
  private Id                            _artifactContentId;

  /**
   * One FormattedText field maps to two columns, txt and txt_type, and is flagged as a multi-byte
   * large object.
   */
  @Column(value = { "txt", "txt_type" }, multiByte = true, lob = true)
  private FormattedText                 _text;

  private String                        _displayText;

  @Override
  public DataType getDataType() throws RuntimeException
  {
    return DATA_TYPE;
  }

  /**
   * @return the artifactContentId
   */
  public Id getArtifactContentId()
  {
    return _artifactContentId;
  }

  /**
   * @param artifactContentId
   *          the artifactContentId to set
   */
  public void setArtifactContentId(Id artifactContentId)
  {
    _artifactContentId = artifactContentId;
  }

  /**
   * @return the text
   */
  public FormattedText getText()
  {
    return _text;
  }

  /**
   * @param text
   *          the text to set
   */
  public void setText(FormattedText text)
  {
    _text = text;
  }

  /**
   * @return the displayText
   */
  public String getDisplayText()
  {
    return _displayText;
  }

  /**
   * @param displayText
   *          the displayText to set
   */
  public void setDisplayText(String displayText)
  {
    _displayText = displayText;
  }
}
