/*
 * Maps BbMLPart subclasses to and from a type id: serialization writes the part's getType() value
 * as text, and deserialization maps the ids "text" and "file" to their part classes through the
 * inherited typeFromId.
 */
package blackboard.platform.rest.data;

import blackboard.platform.rest.util.AbstractTypeIdResolver;

import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;

public class BbMLPartTypeIdResolver extends AbstractTypeIdResolver<BbMLPart> {

	public BbMLPartTypeIdResolver() {
		super(BbMLPart.class);
	}

	@Override
   public String idFromBaseType() {
		return null;
   }

	@Override
   public JavaType typeFromId(DatabindContext context, String id) {
		return typeFromId(id);
	}

	@Override
	public String idForType(BbMLPart value) {
		return value.getType().toString();
	}

	@Override
   public Class<?> typeForId(String id) {
		if("text".equals(id)) {
			return BbMLTextPart.class;
		} else if("file".equals(id)) {
			return BbMLFilePart.class;
		}
		// Any other id gives null, so no part class is picked for it.
		return null;
   }
}
