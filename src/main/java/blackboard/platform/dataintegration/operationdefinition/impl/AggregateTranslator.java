package blackboard.platform.dataintegration.operationdefinition.impl;

import blackboard.platform.dataintegration.operationdefinition.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a generic class that handles traversing through all registered
 * OperationDataTranslator. Unless custom data translation is required this
 * implementation should be used.
 */
public class AggregateTranslator<Op extends Operation, Obj> implements OperationDataTranslator<Op, Obj>
{
   /**
    * _isActive starts false, so translateData throws until setActive(true) has been called.
    */
   private Class<Op> _opClass;
   private Class<Obj> _objClass;
   private boolean _isActive;

   public AggregateTranslator( Class<Op> opClass, Class<Obj> objClass )
   {
      _opClass = opClass;
      _objClass = objClass;

      _isActive = false;
   }

   /*
    * Collection of operation data translators that will help set all the
    * values in an object from its operation values
    */
   private List<OperationDataTranslator<Op, Obj>> translators = new ArrayList<OperationDataTranslator<Op, Obj>>();

   /**
    * Translators run in registration order. A later translator that writes the same property
    * overwrites the value set by an earlier one.
    */
   public void registerTranslator( OperationDataTranslator<Op, Obj> t )
   {
      translators.add( t );
   }

   public void registerSettableValueTranslator( String attributeName )
   {
      registerSettableValueTranslator( attributeName, attributeName );
   }

   public void registerSettableValueTranslator( String opAttributeName, String objAttributeName )
   {
      // The getter and setter are looked up by reflection here. A bad attribute name therefore
      // throws IllegalArgumentException at registration, not during translation.
      translators.add( SettableValueTranslator.newInstance( _opClass, opAttributeName, _objClass, objAttributeName ) );
   }

   public void setActive( boolean isActive )
   {
      _isActive = isActive;
   }

   @Override
   /**
    * Will iterate over all OperationDataTranslator and transate the operation to the object
    */
   public void translateData( Op operation, Obj object )
   {
      //This translator is not active
      if ( !_isActive )
         throw new IllegalStateException( "The translator has not been activated, most likely an error occured at initialization." );

      //Iterate over translators and translate data
      for ( OperationDataTranslator<Op, Obj> nestedTranslator : translators )
      {
         // Exceptions are not caught. The first failure skips the remaining translators and leaves
         // the object partly populated.
         nestedTranslator.translateData( operation, object );
      }
   }

   public static <Op extends Operation, Obj> AggregateTranslator<Op, Obj> getInstance( Class<Op> opClass, Class<Obj> objClass )
   {
      return new AggregateTranslator<Op, Obj>( opClass, objClass );
   }

}
