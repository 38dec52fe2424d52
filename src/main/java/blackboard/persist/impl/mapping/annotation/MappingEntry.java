/*
 * Describes how one annotated field maps to database columns: its name, its column list, its
 * default, its LOB and multi-byte flags, its insert and update use, its primary-key flag and what
 * it refers to. The nested FieldType enum sorts a field's Java class into a supported kind or
 * Unsupported. MappingEntryFactory fills an entry from a field's annotations and sets its
 * FieldType from the field's declared type. Every setter simply replaces its value, and each field
 * starts with a default until it is set.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.base.FormattedText;
import blackboard.base.Money;
import blackboard.data.ExtendedData;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MappingEntry 
{
   /**
    * Each constant lists the classes it accepts, and a primitive kind lists both the wrapper and
    * the primitive type. For example, Integer accepts both Integer.class and int.class.
    */
   public enum FieldType
   {
      String(String.class),
      Id(Id.class),
      Boolean(Boolean.class, java.lang.Boolean.TYPE),
      Calendar(Calendar.class),
      JavaEnum(Enum.class),
      Integer(Integer.class, java.lang.Integer.TYPE),
      Double(Double.class, java.lang.Double.TYPE),
      Float(Float.class, java.lang.Float.TYPE),
      Long(Long.class, java.lang.Long.TYPE),
      FormattedText(FormattedText.class),
      RowVersion(RowVersion.class),
      ExtendedData(ExtendedData.class),
      Money(Money.class),
      /**
       * The cast passes a null array rather than an empty varargs array, and isSupported depends
       * on this. Without the cast, Unsupported would get an empty array and report itself as
       * supported.
       */
      Unsupported((Class<?>[]) null);
      
      FieldType(Class<?>... matchingClasses) { _matchingClasses = matchingClasses; }
      
      public boolean isSupported() { return _matchingClasses != null; }
      
      /**
       * Scans the constants in declaration order and returns the first one that has a listed class
       * assignable from the given class, so order decides any overlap. For example, int.class
       * fails Boolean's checks because boolean.class is not assignable from int.class, and then
       * matches Integer through Integer.TYPE. Any enum class matches JavaEnum through Enum.class.
       */
      public static final FieldType fromClass(Class<?> clazz)
      {
         for(FieldType type : values())
         {
            // Skips Unsupported, whose array is null, so the inner loop never iterates over a null
            // array.
            if(type._matchingClasses != null)
            {
               for(Class<?> matchingClass : type._matchingClasses)
                  if(matchingClass.isAssignableFrom(clazz))
                     return type;
            }
         }
         // Reached for any class that no list accepts, for example Object or List.
         return Unsupported;
      }
      
      // Instance variables
      Class<?>[] _matchingClasses = null;
   }

   public MappingEntry() {}
   
   public String getName() { return _name; }
   public void setName(String name) { _name = name; }
   
   public String getDef() { return _def; }
   public void setDef(String def) { _def = def; }
   
   public List<String> getColumns() { return _columns; }
   public void setColumns(List<String> columns) { _columns = columns; }
   
   public boolean isLob() { return _isLob; }
   public void setLob(boolean isLob) { _isLob = isLob; }
   
   public boolean isMultiByte() { return _isMultiByte; }
   public void setMultiByte(boolean isMultiByte) { _isMultiByte = isMultiByte; }
   
   public Use getInsertUse() { return _insertUse; }
   public void setInsertUse(Use insertUse) { _insertUse = insertUse; }
   
   public boolean isPrimaryKey() { return _isPrimaryKey; }
   public void setPrimaryKey(boolean isPrimaryKey) { _isPrimaryKey = isPrimaryKey; }
  
   public Use getUpdateUse() { return _updateUse; }
   public void setUpdateUse(Use updateUse) { _updateUse = updateUse; }
   
   public FieldType getFieldType() { return _fieldType; }
   public void setFieldType(FieldType fieldType) { _fieldType = fieldType; }
   
   public Class<?> getFieldClass() { return _fieldClass; }
   public void setFieldClass(Class<?> fieldClass) { _fieldClass = fieldClass; }
   
   public Class<?> getRefersTo() { return _refersTo; }
   public void setRefersTo(Class<?> refersTo) { _refersTo = refersTo; }
   
   public boolean hasNullRefersTo() { return _hasNullRefersTo; }
   public void setNullRefersTo(boolean hasNullRefersTo) { _hasNullRefersTo = hasNullRefersTo; }

   public void setRefersToByName(String name) { _refersToByName = name; }
   public String getRefersToByName() { return _refersToByName; }

   // Instance variables
   private String      _name = null;
   private String      _def = null;
   /**
    * Starts as an empty list rather than null, so getColumns returns a list even before setColumns
    * is called.
    */
   private List<String> _columns = new ArrayList<String>();
   private boolean     _isLob = false;
   private boolean     _isMultiByte = false;
   /**
    * Input is the default for both insert and update; the factory changes it only when an
    * InsertUse or UpdateUse annotation is present.
    */
   private Use         _insertUse = Use.Input;
   private Use         _updateUse = Use.Input;
   private boolean     _isPrimaryKey = false;
   /**
    * Stays Unsupported until a field type is set, so isSupported is false on a new entry.
    */
   private FieldType   _fieldType = FieldType.Unsupported;
   private Class<?>    _fieldClass = null;
   private Class<?>    _refersTo = null;
   private boolean     _hasNullRefersTo = false;
   private String      _refersToByName;
}
