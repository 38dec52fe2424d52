package blackboard.platform.rest.publicapi.v1.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This provides default implementation of the content handler to insure that reconstitution works properly. A content 
 * handler may not need to do anything interesting so if there is no class defined the default implementation will be
 * used. 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DefaultContentHandlerTOPubV1 extends ContentHandlerTOPubV1 {
   /**
    * Starts with a null id and no detail. Unknown JSON properties are ignored for this class,
    * unlike its strict base.
    */
   public DefaultContentHandlerTOPubV1() {
      this(null);
   }
   
   public DefaultContentHandlerTOPubV1(String id) {
      super(id);
   }
}
