package blackboard.data;

/**
 * BbAttributeException thrown for any error conditions that
 * occur with the BbAttribute.
 *
 */ 
public class BbAttributeException extends RuntimeException
{
   /////////////////////////////////////////////////////////////////////////////
   // Constructor

   /**
    * Constructor
    */
   public BbAttributeException()
   {
      //nothing to do
   }


   /**
    * Constructor
    *
    * @param message Error message
    */
   public BbAttributeException( String message )
   {
      // Unchecked, so callers don't have to declare it.
      super( message );
   }
}
