package blackboard.data;

import blackboard.platform.security.AccessException;
import blackboard.platform.security.IEntitlement;

import java.util.Objects;

/**
 * For a given data object, ensures entitlements to fields currently and
 * historically associated to the object is maintained.
 *
 * @param <T> The type of the data object.
 */
public interface GranularlyEntitled<T>
{

  /**
   * Checks the current user can modify the given field.
   *
   * @param from The original value of the fields.
   * @param into The new value of the fields.
   * @param field The field identifier.
   * @param entitlement The entitlement associated to the field.
   * @return <code>true</code> if the field was modified, <code>false</code> otherwise.
   * @throws AccessException Current user is not entitled.
   */
  default boolean checkUserCanModifyField(Object   from,
                                          Object   into,
                                          String   field,
                                          IEntitlement entitlement)
  throws AccessException
  {
    // Objects.equals treats two nulls as equal, so leaving a null field null is not a change and
    // needs no entitlement.
    if (!Objects.equals(from, into))
    {
      // The entitlement is consulted only when the value actually differs, so unchanged fields
      // pass whatever the user's rights.
      if (!entitlement.isEntitled())
      {
        throw new AccessException(getAccessExceptionMessage(field), 
                                  entitlement.getEntitlementUid());
      }
      
      // true means the field changed and the user was entitled to change it.
      return true;
    }
    
    return false;
  }
  
  /**
   * Checks the given field has not been modified.
   *
   * @param from The original value of the fields.
   * @param into The new value of the fields.
   * @param field The field identifier.
   * @param entitlementUid The entitlement identifier associated to the field.
   * @throws AccessException The field was modified.
   */
  default void checkFieldNotModified(Object from,
                                     Object into,
                                     String field,
                                     String entitlementUid)
  throws AccessException
  {
    // Unlike checkUserCanModifyField, no entitlement can allow a change here: any difference,
    // including null to non-null, throws.
    if (!Objects.equals(from, into))
    {
      throw new AccessException(getAccessExceptionMessage(field), entitlementUid);
    }
  }

  /**
   * Checks the given data is entitled to the current user.
   *
   * @param current Data to check.
   * @throws AccessException Current user is not entitled.
   */
  boolean checkUserCanModifyInto(T current)
  throws AccessException;

  /**
   * Gets the message which explains the authorization failure.
   *
   * @param field A field identifier.
   * @return A custom access exception message.
   */
  String getAccessExceptionMessage(String field);
}
