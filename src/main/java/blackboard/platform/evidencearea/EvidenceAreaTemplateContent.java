/*
 * Holds one content item of an evidence area template as a persisted row: the template it belongs
 * to, its position among that template's items, whether it is text or file content, and an
 * optional title and instruction with a flag that says whether the instruction is shown. Column
 * annotations map each field to the evdnc_tmplt_content table, and the getters and setters read
 * and write the fields with no checks.
 */
package blackboard.platform.evidencearea;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("evdnc_tmplt_content")
public class EvidenceAreaTemplateContent extends AbstractIdentifiable {

   public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplateContent.class);

   /**
    * Id of the owning template row, stored in evdnc_tmplt_pk1.
    */
   @Column("evdnc_tmplt_pk1")
   @RefersTo(EvidenceAreaTemplate.class)
   private Id _templateId;

   @Column("display_order")
   private int _displayOrder;

   /**
    * New items start as TEXT until setType changes them.
    */
   @Column("content_type")
   private Type _type = Type.TEXT;

   /**
    * multiByte marks the column as holding multi-byte text.
    */
   @Column(value = "title", multiByte = true)
   private String _title;

   @Column(value = "instruction", multiByte = true)
   private String _instruction;

   @Column("instruction_visible_ind")
   private boolean _instructionVisible;

   /**
    * The annotation lists one stored code per constant, in the same order as the constants.
    */
   @EnumValueMapping(values = { "T", "F"})
   public enum Type {
      TEXT,
      FILE;

      // Returns the constant name as declared, for example "TEXT".
      public String getName() {
         return name();
      }
   }

   @Override
   public DataType getDataType() throws RuntimeException {
      return DATA_TYPE;
   }

   public Id getTemplateId() {
      return _templateId;
   }

   public void setTemplateId(Id templateId) {
      _templateId = templateId;
   }

   public int getDisplayOrder() {
      return _displayOrder;
   }

   public void setDisplayOrder(int displayOrder) {
      _displayOrder = displayOrder;
   }

   public Type getType() {
      return _type;
   }

   public void setType(Type type) {
      _type = type;
   }

   public String getTitle() {
      return _title;
   }

   public void setTitle(String label) {
      _title = label;
   }

   public String getInstruction() {
      return _instruction;
   }

   public void setInstruction(String instruction) {
      _instruction = instruction;
   }

   public boolean isInstructionVisible() {
      return _instructionVisible;
   }

   public void setInstructionVisible(boolean instructionVisible) {
      _instructionVisible = instructionVisible;
   }

}
