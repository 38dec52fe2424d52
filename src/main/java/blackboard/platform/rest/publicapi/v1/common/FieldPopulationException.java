package blackboard.platform.rest.publicapi.v1.common;

import java.util.List;

/**
 * Thrown when one or more fields could not be populated.
 */
public abstract class FieldPopulationException extends RuntimeException {
   private static final long serialVersionUID = 1L;
   
   private final List<String> _fields;
   
   public FieldPopulationException(String description, List<String> fields) {
      // The message is the description followed by the list, e.g. "Bad: [a, b]". The list
      // reference is stored as passed.
      super(description + ": " + fields);
      _fields = fields;
   }
   
   public List<String> getFields() {
      return _fields;
   }
      
}
