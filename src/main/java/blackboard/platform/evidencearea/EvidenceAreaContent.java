/*
 * Maps one content item of an evidence area to a row in the evdnc_content table through the @Table
 * and @Column annotations. Each item points to the template content it was built from and to its
 * owning evidence area. display_order sets its place among that area's items. _text and
 * _attachments have no @Column, so these annotations leave them unmapped and they must be filled
 * by other code.
 */
package blackboard.platform.evidencearea;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaText;

import java.io.Serializable;
import java.util.List;

@Table("evdnc_content")
public class EvidenceAreaContent extends AbstractIdentifiable implements Serializable
{
  private static final long serialVersionUID = -8042063644616003491L;
  private static final DataType DATA_TYPE = new DataType(EvidenceAreaContent.class);

  @Column("evdnc_tmplt_content_pk1")
  @RefersTo(EvidenceAreaTemplateContent.class)
  private Id _templateContentId;
  
  /**
   * Despite the "artifact" name, this stores the owning EvidenceArea id from column evdnc_pk1.
   */
  @Column("evdnc_pk1")
  @RefersTo(EvidenceArea.class)
  private Id _artifactId;

  /**
   * A primitive int, so it is 0 until set.
   */
  @Column("display_order")
  private int _displayOrder;
  
  /**
   * TEXT is the type a new instance has before a stored or chosen type replaces it.
   */
  @Column("content_type")
  private EvidenceAreaTemplateContent.Type _type = EvidenceAreaTemplateContent.Type.TEXT;

  /**
   * multiByte is set on title and instruction, the two free-text columns.
   */
  @Column(value = "title", multiByte = true)
  private String _title;

  @Column(value = "instruction", multiByte = true)
  private String _instruction;

  @Column("instruction_visible_ind")
  private boolean _instructionVisible;

  /**
   * Not mapped to a column, so it is null until a caller sets it after loading.
   */
  private EvidenceAreaText _text;
  private List<Attachment> _attachments;


  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Get templates content id
   */
  public Id getTemplateContentId()
  {
    return _templateContentId;
  }

  /**
   * Set template content id
   */
  public void setTemplateContentId(Id templateContentId)
  {
    _templateContentId = templateContentId;
  }

  /**
   * Get artifact id, the artifact this content belongs to
   */
  public Id getArtifactId()
  {
    return _artifactId;
  }

  /**
   * Set artifact id, the artifact that this content belongs to
   */
  public void setArtifactId(Id artifactId)
  {
    _artifactId = artifactId;
  }

  /**
   * Get display order
   */
  public int getDisplayOrder()
  {
    return _displayOrder;
  }

  /**
   * Set display order
   */
  public void setDisplayOrder(int displayOrder)
  {
    _displayOrder = displayOrder;
  }

  /**
   * Get Content Type
   */
  public EvidenceAreaTemplateContent.Type getType()
  {
    return _type;
  }

  /**
   * Set content type
   */
  public void setType(EvidenceAreaTemplateContent.Type type)
  {
    _type = type;
  }

  /**
   * Get title
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Set title
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  /**
   * Get Instruction
   */
  public String getInstruction()
  {
    return _instruction;
  }

  /**
   * Set instruction
   */
  public void setInstruction(String instruction)
  {
    _instruction = instruction;
  }

  /**
   * Is instruction visible
   */
  public boolean isInstructionVisible()
  {
    return _instructionVisible;
  }

  /**
   * Set instruction visibility
   */
  public void setInstructionVisible(boolean instructionVisible)
  {
    _instructionVisible = instructionVisible;
  }

  public EvidenceAreaText getText()
  {
    return _text;
  }

  public void setText(EvidenceAreaText text)
  {
    _text = text;
  }

  /**
   * Returns the stored list itself, or null when no list was set.
   */
  public List<Attachment> getAttachments()
  {
    return _attachments;
  }

  public void setAttachments(List<Attachment> attachments)
  {
    _attachments = attachments;
  }
  
}
