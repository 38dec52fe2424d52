package blackboard.data;

import blackboard.base.BbEnum;

import java.util.Calendar;

/**
 * The <code>BbAttribute</code> class implements handling for individual BbAttribute values.
 * A BbAttribute can be any of a number of basic data types and may be set or unset.
 * An unset attribute is shown as an unset value by toString().<p>
 *
 * Changes to the value mark the attribute, and its parent BbAttributes, as dirty.
 *
 */
public class BbAttribute
{
   //////////////////////////////////////////////////////////////////////////////
   // Constructors
   //////////////////////////////////////////////////////////////////////////////

   /**
    * Constructor, the only constructor.  A BbAttribute must have a type, a
    * name and a value to be usefull.  The new attribute is marked as set
    * and dirty.
    *
    * @param eType The data type for the attribute
    * @param strName The name of the value
    * @param val The value
    * @param parent The BbAttributes object that contains this attribute
    */
   protected BbAttribute( Type eType, String strName, Object val, BbAttributes parent )
   {
      // Every attribute needs a parent, because setIsDirty below passes the flag up to it and
      // would fail on null.
      _eType = eType;
      _strName = strName;
      _value = val;
      _parent = parent;
      setIsDirty( true );
      setIsSet( true );
   }


   //////////////////////////////////////////////////////////////////////////////
   // Getters
   //////////////////////////////////////////////////////////////////////////////

   /**
    * Returns the name of the BbAttribute.
    *
    * @return The name of the BbAttribute.
    */
   public String getName()
   {
      return _strName;
   }


   /**
    * Returns the type of the BbAttribute.
    *
    * @return The type of the BbAttribute.
    */
   public Type getType()
   {
      return _eType;
   }


   /**
    * Returns whether or not the BbAttribute is read only.
    *
    * @return True if the value is read only.
    */
   public boolean getIsReadOnly()
   {
      return _bIsReadOnly;
   }


   /**
    * Sets whether or not the BbAttribute is read only.
    * If set to true, clearing the value via setValue() will result
    * in an ImmutableException.
    *
    * @param isReadOnly True if the BbAttribute should be locked
    */
   public void setIsReadOnly( boolean isReadOnly )
   {
      _bIsReadOnly = isReadOnly;
   }


   /////////////////////////////////////////////////////////////////////////////
   // super set of value setting methods

   /**
    * Returns the value of the BbAttribute as an object.
    *
    * @return Returns the value of the BbAttribute as an object.
    */
   public Object getValue()
   {
      return _value;
   }


   /**
    * Sets the attribute value to null.
    */
   protected void setValue()
   {
      // Only clearing is blocked on read-only attributes; setValue(Object) doesn't check the flag.
      if( getIsReadOnly() )
         throw new ImmutableException();

      // Clearing an attribute that is already unset leaves it clean.
      if ( getIsSet() )
      {
         _value = null;
         setIsSet( false );
         setIsDirty( true );
      }
   }


   /**
    * Sets the attribute value to the provided object.
    *
    * @param val The object to use as the value of the attribute
    */
   public void setValue( Object val )
   {
      // Any first assignment, null included, marks the attribute set and dirty.
      if ( ! getIsSet() )
      {
         _value = val;
         setIsSet( true );
         setIsDirty( true );
      }
      else
      {
         // Passing null again to a set null value keeps it clean.
         if ( _value == null && val == null )
            return;
         else if ( ( _value == null && val != null ) || ( _value != null && val == null ) )
         {
            _value = val;
            setIsDirty( true );
         }
         else
         {
            try
            {
               // Equal values are not dirty; if equals throws, the value is replaced and marked
               // dirty anyway.
               if ( _value == val || _value.equals( val ) )
                  return;
            }
            catch (Exception e)
            {
            }
            _value = val;
            setIsDirty( true );
         }
      }
   }


   /////////////////////////////////////////////////////////////////////////////
   // Miss

   /**
    * Returns true if the attribute has had its value set.
    *
    * @return True if the value is set
    */
   public boolean getIsSet()
   {
      return _bIsSet;
   }

   
   /**
    * Sets the attribute to be set or not set.
    *
    * @param bIsSet True if the attribute is really set.
    */
   protected void setIsSet( boolean bIsSet )
   {
      _bIsSet = bIsSet;
   }


   /////////////////////////////////////////////////////////////////////////////
   // isDirty support

   /**
    * Returns whether or not the BbAttribute is dirty.
    *
    * @return True is the value has changed
    */
   public boolean getIsDirty()
   {
      return _bIsDirty;
   }


   /**
    * Sets whether or not the BbAttribute is dirty.
    *
    * @param bIsDirty True if the BbAttribute should be considered dirty
    */
   public void setIsDirty( boolean bIsDirty )
   {
      _bIsDirty = bIsDirty;
      // Dirtiness only goes upward; clearing it here leaves the parent dirty.
      if ( bIsDirty )
         _parent.setIsDirty( true );
   }


   //////////////////////////////////////////////////////////////////////////////
   // toString
   //////////////////////////////////////////////////////////////////////////////

   /** 
    * Returns the BbAttribute formatted as a String.
    * If the getType() == CALENDAR then the date String is returned.
    *
    * @return String the formatted BbAttribute
    */ 
   public String toString()
   {
      if ( !getIsSet() )
         return getName() + ": " + "{UNSET VALUE}";
      
      if ( getType() == BbAttribute.Type.CALENDAR )
      {
         // Calendars print their Date form; a null calendar prints as "name: null".
         return getName() + ": " + ( getValue() == null ? (String)null : ((Calendar)getValue()).getTime() );
      }
      else if ( getType() == BbAttribute.Type.BBOBJECT )
      {
         // A set BBOBJECT prints as its own toString with no name prefix.
         return getValue() == null ? getName() + ": null" : getValue().toString();
      }
      else
      {
         return getName() + ": " + getValue();
      }
   }


   /////////////////////////////////////////////////////////////////////////////
   // Type inner class

   /**
    * Type is a simple inner class that defines static constants for
    * each of the data types that can be used for a BbAttribute.  The actual
    * types are limited to those listed.  Asking for anything else will cause
    * and exception to be thrown.<p>
    */
   public static final class Type extends BbEnum
   {

      private Type ( String enumFieldName )
      {
         super(enumFieldName);
      }

      /**
       * Integer type.
       */
      public static final Type INTEGER                = new Type( "INTEGER" );

      /**
       * Long type.
       */
      public static final Type LONG                   = new Type( "LONG" );

      /**
       * Float type.
       */
      public static final Type FLOAT                  = new Type( "FLOAT" );

      /**
       * Double type.
       */
      public static final Type DOUBLE                 = new Type( "DOUBLE" );

      /**
       * Boolean type.
       */
      public static final Type BOOLEAN                = new Type( "BOOLEAN" );

      /**
       * Alphanumeric type.
       */
      public static final Type STRING                 = new Type( "STRING" );

      /**
       * Date/time stamp type.
       */
      public static final Type CALENDAR               = new Type( "CALENDAR" );

      /**
       * Legacy Object type.
       */
      public static final Type OBJECT                 = new Type( "OBJECT" );

      /**
      * Id type.
      */
      public static final Type ID					   = new Type( "ID" );

	  /**
       * BbEnum type. 
       */
      public static final Type BBENUM				   = new Type( "BBENUM" );

	  /**
       * Formatted text type.
       */
      public static final Type FORMATTEDTEXT		   = new Type( "FORMATTEDTEXT" );

	  /**
       * BbObject type. 
       */
      public static final Type BBOBJECT				   = new Type( "BBOBJECT" );

	  /**
       * JavaEnum type. 
       */
      public static final Type JAVAENUM				   = new Type( "JAVAENUM" );
      
      /**
       * Default BbAttribute (OBJECT) Type.
       */
      public static final Type DEFAULT                = (Type)BbEnum.defineDefault( OBJECT );


		/**
       * Returns the allowable values for this class of enumeration.
       * @return The allowable values for this enumeration.
       */
		public static Type[] getValues()
		{
			// Returns only the constants declared above, DEFAULT included as it stands for OBJECT.
			return (Type[]) ( (Type[]) BbEnum.getValues( Type.class ) );
		}


		/**
       * Factory method to return an instance of this enumeration type given the field string of
       * the enumeration.
       * @param externalString    The field having the value.
       * @return The Type indicated by the externalString
       * @throws IllegalArgumentException when the enum type is NOT found for the given field string
       */
		public static Type fromExternalString( String externalString ) throws IllegalArgumentException
		{
			// Throws IllegalArgumentException for any string that doesn't match a declared
			// constant.
			return (Type) BbEnum.fromExternalString( externalString, Type.class );
		}
   }


   //////////////////////////////////////////////////////////////////////////////
   // Members

   /** The name of the BbAttribute */
   private String _strName = null;

   /** The value of the BbAttribute */
   private Object _value = null;

   /** The type of the BbAttribute */
   private Type _eType = BbAttribute.Type.DEFAULT;

   /** The parent BbAttributes object that this BbAttribute resides within */
   private BbAttributes _parent = null;

   /** True if the value has changed. */
   private boolean _bIsDirty = false;

   /** True if the value has been set. */
   private boolean _bIsSet = false;

   /** If true, the BbAttribute is read only. */
   private boolean _bIsReadOnly = false;
}
