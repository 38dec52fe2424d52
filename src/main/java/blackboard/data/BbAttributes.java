/*
 * Stores a data object's attributes in a map keyed by name, each wrapped in a BbAttribute that is
 * given this set as its owner. Typed setters go through set(), which creates the attribute with
 * its type on first use and afterwards only replaces its value. Typed getters go through get() and
 * cast the stored value. The getSafe variants replace a null result with a fixed non-null
 * constant. reset() and the dirty flag track changes since the last reset. clone() rebuilds every
 * attribute against the copy.
 */
package blackboard.data;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The <code>BbAttributes</code> class holds the named, typed attribute values of a data object.
 * A getter for a name that was never set returns null; the getSafe getters return a non-null
 * default instead.<p>
 *
 * Changing any attribute marks the whole set as dirty.
 */
public class BbAttributes implements StateTracker, Cloneable
{
   /** Values the getSafe getters return for a null value; the same as IdentifiableUtil's. */
   public static final Integer SAFE_INTEGER = IdentifiableUtil.SAFE_INTEGER;
   /**
    * Aliases of the IdentifiableUtil constants, so both classes hand out the same fallback
    * objects.
    */
   public static final Long SAFE_LONG = IdentifiableUtil.SAFE_LONG;
   public static final Float SAFE_FLOAT = IdentifiableUtil.SAFE_FLOAT;
   public static final Boolean SAFE_BOOLEAN = IdentifiableUtil.SAFE_BOOLEAN;

   public BbAttributes()
   {
   }

   //////////////////////////////////////////////////////////////////////////////
   // Generic access

   /**
    * Returns the attribute of the given name, or null if it was never set.
    */
   public BbAttribute getBbAttribute( String strName )
   {
      return _attributes.get( strName );
   }

   /**
    * A missing name and a name whose value is null both yield null here.
    */
   private Object get( String strName )
   {
      BbAttribute attr = _attributes.get( strName );
      return attr == null ? null : attr.getValue();
   }

   /**
    * The type is fixed by the first set for a name; a later call only replaces the value. For
    * example, setString("X", "a") then getId("X") throws ClassCastException, because every typed
    * getter casts.
    */
   private void set( BbAttribute.Type eType, String strName, Object val )
   {
      BbAttribute attr = _attributes.get( strName );
      // The new attribute gets this set as its owner, which ties its changes to this set.
      if ( attr == null )
         _attributes.put( strName, new BbAttribute( eType, strName, val, this ) );
      else
         attr.setValue( val );
   }

   /**
    * Defines the attribute with no value; an existing attribute is cleared.
    */
   private void define( BbAttribute.Type eType, String strName )
   {
      BbAttribute attr = _attributes.get( strName );
      if ( attr == null )
      {
         attr = new BbAttribute( eType, strName, null, this );
         // Marks the new attribute as holding no value, unlike one created through set().
         attr.setIsSet( false );
      }
      else
         attr.setValue();
      // For a name already present, put keeps its original position in the insertion order.
      _attributes.put( strName, attr );
   }

   /**
    * Marks every attribute, and the set, as clean.
    */
   public void reset()
   {
      // Clears every attribute's own flag as well as the set's flag.
      for ( BbAttribute attr : _attributes.values() )
         attr.setIsDirty( false );
      _bIsDirty = false;
   }

   //////////////////////////////////////////////////////////////////////////////
   // Typed access

   public String getString( String strName )
   {
      return (String) get( strName );
   }

   public String getSafeString( String strName )
   {
      String str = getString( strName );
      // Only a null value is replaced; an empty string is returned unchanged.
      return str == null ? IdentifiableUtil.SAFE_STRING : str;
   }

   /**
    * Passing null still creates the attribute, which is how the data classes define their keys up
    * front.
    */
   public void setString( String strName, String val )
   {
      set( BbAttribute.Type.STRING, strName, val );
   }

   public Id getId( String strName )
   {
      return (Id) get( strName );
   }

   public Id getSafeId( String strName )
   {
      Id id = getId( strName );
      return id == null ? IdentifiableUtil.SAFE_ID : id;
   }

   public void setId( String strName, Id val )
   {
      set( BbAttribute.Type.ID, strName, val );
   }

   public Boolean getBoolean( String strName )
   {
      return (Boolean) get( strName );
   }

   public Boolean getSafeBoolean( String strName )
   {
      Boolean b = getBoolean( strName );
      return b == null ? SAFE_BOOLEAN : b;
   }

   public void setBoolean( String strName, Boolean val )
   {
      set( BbAttribute.Type.BOOLEAN, strName, val );
   }

   public Integer getInteger( String strName )
   {
      return (Integer) get( strName );
   }

   public Integer getSafeInteger( String strName )
   {
      Integer i = getInteger( strName );
      return i == null ? SAFE_INTEGER : i;
   }

   public void setInteger( String strName, Integer val )
   {
      set( BbAttribute.Type.INTEGER, strName, val );
   }

   public Long getLong( String strName )
   {
      return (Long) get( strName );
   }

   public Long getSafeLong( String strName )
   {
      Long l = getLong( strName );
      return l == null ? SAFE_LONG : l;
   }

   /**
    * The primitive parameter means this setter cannot store null; clearing a Long attribute needs
    * another route.
    */
   public void setLong( String strName, long val )
   {
      set( BbAttribute.Type.LONG, strName, Long.valueOf( val ) );
   }

   public Float getFloat( String strName )
   {
      return (Float) get( strName );
   }

   public Float getSafeFloat( String strName )
   {
      Float f = getFloat( strName );
      return f == null ? SAFE_FLOAT : f;
   }

   public void setFloat( String strName, float val )
   {
      set( BbAttribute.Type.FLOAT, strName, Float.valueOf( val ) );
   }

   /**
    * No safe variant exists for Calendar, so callers get null for an unset date.
    */
   public Calendar getCalendar( String strName )
   {
      return (Calendar) get( strName );
   }

   public void setCalendar( String strName, Calendar val )
   {
      set( BbAttribute.Type.CALENDAR, strName, val );
   }

   public BbEnum getBbEnum( String strName )
   {
      return (BbEnum) get( strName );
   }

   public void setBbEnum( String strName, BbEnum val )
   {
      set( BbAttribute.Type.BBENUM, strName, val );
   }

   public Enum<?> getJavaEnum( String strName )
   {
      return (Enum<?>) get( strName );
   }

   public void setJavaEnum( String strName, Enum<?> val )
   {
      set( BbAttribute.Type.JAVAENUM, strName, val );
   }

   public FormattedText getFormattedText( String strName )
   {
      return (FormattedText) get( strName );
   }

   public FormattedText getSafeFormattedText( String strName )
   {
      FormattedText text = getFormattedText( strName );
      return text == null ? IdentifiableUtil.SAFE_FORMATTED_TEXT : text;
   }

   public void setFormattedText( String strName, FormattedText val )
   {
      set( BbAttribute.Type.FORMATTEDTEXT, strName, val );
   }

   public BbObject getBbObject( String strName )
   {
      return (BbObject) get( strName );
   }

   /**
    * Defines the name as a BbObject attribute with no value, or clears an existing one.
    */
   public void setBbObject( String strName )
   {
      define( BbAttribute.Type.BBOBJECT, strName );
   }

   public void setBbObject( String strName, BbObject val )
   {
      set( BbAttribute.Type.BBOBJECT, strName, val );
   }

   public Object getObject( String strName )
   {
      return get( strName );
   }

   /**
    * Defines the name as an untyped attribute with no value, or clears an existing one.
    */
   public void setObject( String strName )
   {
      define( BbAttribute.Type.OBJECT, strName );
   }

   public void setObject( String strName, Object val )
   {
      set( BbAttribute.Type.OBJECT, strName, val );
   }

   //////////////////////////////////////////////////////////////////////////////
   // isDirty support

   public boolean getIsDirty()
   {
      return _bIsDirty;
   }

   /**
    * Only the set's own flag changes; the attributes' flags are left as they are.
    */
   public void setIsDirty( boolean bIsDirty )
   {
      _bIsDirty = bIsDirty;
   }

   /**
    * Returns a copy whose attributes are separate from these; the values are shared.
    */
   @Override
   public BbAttributes clone()
   {
      BbAttributes copy = new BbAttributes();
      for ( BbAttribute attr : _attributes.values() )
      {
         // Each copy is owned by the new set, so later changes to it do not reach this one. A
         // shared mutable value, such as a Calendar changed in place, still shows up in both sets.
         BbAttribute attrCopy = new BbAttribute( attr.getType(), attr.getName(), attr.getValue(), copy );
         attrCopy.setIsSet( attr.getIsSet() );
         attrCopy.setIsReadOnly( attr.getIsReadOnly() );
         // The set, read-only and dirty flags are copied after construction, so the copy reports
         // the same state as the source.
         attrCopy.setIsDirty( attr.getIsDirty() );
         copy._attributes.put( attr.getName(), attrCopy );
      }
      // Copied directly, so a clean source gives a clean copy.
      copy._bIsDirty = _bIsDirty;
      return copy;
   }

   @Override
   public String toString()
   {
      StringBuilder str = new StringBuilder();
      // One line per attribute in first-set order, each ending in a newline; an empty set yields
      // an empty string.
      for ( BbAttribute attr : _attributes.values() )
         str.append( attr.toString() ).append( '\n' );
      return str.toString();
   }

   //////////////////////////////////////////////////////////////////////////////
   // Members

   /** The attributes, by name, in the order they were first set. */
   private final Map<String, BbAttribute> _attributes = new LinkedHashMap<String, BbAttribute>();

   /** True if any attribute has changed. */
   private boolean _bIsDirty = false;
}
