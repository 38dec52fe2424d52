/*
 * Turns one reflected field into a MappingEntry by reading its Column annotation and any optional
 * InsertUse, UpdateUse, PrimaryKey, RefersTo and NullRefersTo annotations. Values that are absent
 * keep MappingEntry's defaults. The field type is derived last, from the field's declared class.
 */
package blackboard.persist.impl.mapping.annotation;

import java.lang.reflect.Field;
import java.util.Arrays;

public class MappingEntryFactory 
{
   public static final MappingEntry create(Field field)
   {
      // Fields without Column give null rather than an entry, so callers must check the result.
      if(!field.isAnnotationPresent(Column.class))
         return null;
      
      MappingEntry entry = new MappingEntry();

      entry.setName(field.getName());
      
      Column columnAnn = field.getAnnotation(Column.class);
      // Arrays.asList gives a fixed-size list, so the entry's columns cannot be added to or
      // removed from.
      entry.setColumns(Arrays.asList(columnAnn.value()));
      entry.setDef(columnAnn.def());
      entry.setLob(columnAnn.lob());
      entry.setMultiByte(columnAnn.multiByte());
      
      InsertUse insertUseAnn = field.getAnnotation(InsertUse.class);
      if(insertUseAnn != null)
         entry.setInsertUse(insertUseAnn.value());
      
      UpdateUse updateUseAnn = field.getAnnotation(UpdateUse.class);
      if(updateUseAnn != null)
         entry.setUpdateUse(updateUseAnn.value());
      entry.setPrimaryKey(field.isAnnotationPresent(PrimaryKey.class));
      
      RefersTo refersToAnn = field.getAnnotation(RefersTo.class);
      if(refersToAnn != null) {
          entry.setRefersTo(refersToAnn.value());
          entry.setRefersToByName(refersToAnn.name());
      }
      // Independent of RefersTo; a field may carry either annotation, both or neither.
      if(field.isAnnotationPresent(NullRefersTo.class))
         entry.setNullRefersTo(true);
      
      entry.setFieldClass(field.getType());
      // For example, a long field gives long.class, which fromClass maps to Long.
      entry.setFieldType(MappingEntry.FieldType.fromClass(entry.getFieldClass()));
      
      return entry;    
   }

}
