package blackboard.platform.rest.publicapi.v1.common;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Base class for public objects that are inner within a complex object (e.g. a content handler)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class InnerTOPubV1 extends CoreAbstractTOPubV1 {
   
   /**
    * Constructor.
    */
   public InnerTOPubV1() {
      // NON_NULL on this class replaces the parent's NON_DEFAULT, so only null properties are left
      // out.
      super();
   }
}
