/*
 * Copies a single SettableValue property from an operation onto a target object by reflection.
 * newInstance builds "get" and "set" method names from the two attribute names and resolves
 * exactly one public method for each, failing at construction time otherwise. translateData then
 * calls the getter on the operation and passes the held value to the setter, but only when the
 * value has been set. A null or unset SettableValue leaves the target unchanged.
 */
package blackboard.platform.dataintegration.operationdefinition.impl;

import blackboard.data.SettableValue;
import blackboard.platform.dataintegration.operationdefinition.Operation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This is a generic implementation processing logic for setting SettableValue
 * on a business object. This implementation is base on naming conventions and
 * removes boilerplate code.
 */
public class SettableValueTranslator<Op extends Operation, Obj> implements OperationDataTranslator<Op, Obj>
{
   /**
    * Resolved once by newInstance and reused on every translateData call.
    */
   private Method _getter;
   private Method _setter;

   @SuppressWarnings( "unchecked" )
   public static <Op extends Operation, Obj> SettableValueTranslator<Op, Obj> newInstance( Class<Op> getterClass, String getterAttributeName, Class<Obj> setterClass,
         String setterAttributeName )
   {
      Method getter = null;
      Method setter = null;

      // Generate method names
      String getterMethodName = "get" + getterAttributeName.substring( 0, 1 ).toUpperCase() + getterAttributeName.substring( 1 );
      // Capitalises only the first character, so "batchUid" gives "setBatchUid". An empty
      // attribute name throws StringIndexOutOfBoundsException from substring(0, 1).
      String setterMethodName = "set" + setterAttributeName.substring( 0, 1 ).toUpperCase() + setterAttributeName.substring( 1 );

      // Loop thru methods to grab both the getters and setters
      for ( Method method : getterClass.getMethods() )
      {
         // Matching is by name only across all public methods, inherited ones included. Two
         // overloads with the same name are therefore rejected as duplicates, not disambiguated by
         // parameter type.
         if ( getterMethodName.equals( method.getName() ) )
         {
            if ( getter == null )
               getter = method;
            else
               throw new IllegalArgumentException( "Multiple methods named " + getterMethodName + " on " + getterClass.getName() );
         }
      }
      if ( getter == null )
         throw new IllegalArgumentException( "No method named " + getterMethodName + " on " + getterClass.getName() );

      for ( Method method : setterClass.getMethods() )
      {
         if ( setterMethodName.equals( method.getName() ) )
         {
            if ( setter == null )
               setter = method;
            else
               throw new IllegalArgumentException( "Multiple methods named " + setterMethodName + " on " + setterClass.getName() );
         }
      }
      if ( setter == null )
         throw new IllegalArgumentException( "No method named " + setterMethodName + " on " + setterClass.getName() );

      return new SettableValueTranslator<Op, Obj>( getter, setter );
   }

   public SettableValueTranslator( Method getter, Method setter )
   {
      _getter = getter;
      _setter = setter;
   }

   @SuppressWarnings( "unchecked" )
   @Override
   public void translateData( Op operation, Obj object )
   {
      try
      {
         // The getter must return a SettableValue, or this cast throws ClassCastException. The
         // setter must accept the held value's type.
         SettableValue<?> sv = ( SettableValue<?> ) _getter.invoke( operation );
         if ( sv != null && sv.isSet() )
            _setter.invoke( object, sv.get() );
      }
      catch ( IllegalAccessException e )
      {
         // Reflection failures are rethrown unchecked, so a failed copy aborts the whole
         // translation that called it.
         throw new RuntimeException( e );
      }
      catch ( InvocationTargetException e )
      {
         throw new RuntimeException( e );
      }
   }
}
