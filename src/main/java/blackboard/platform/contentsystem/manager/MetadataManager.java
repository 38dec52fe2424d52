package blackboard.platform.contentsystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Metadata of stored files, and the metadata picker values that link to files carry.
 */
public interface MetadataManager
{
  void saveMetadata(Properties metadata, String resourceId) throws PersistenceException;

  StringBuilder getMetadataPickerArtifactValue(String resourceId, Map<String, String> attributeValues,
                                               String displayFormat);

  String renderStatic(Map<String, String> attributeValues, String displayFormat);

  /**
   * @return the element holding the picker user preference of the object, or null when it has none
   */
  Element marshallPickerUserPreferenceElement(Id objectId, Document doc);

  Element marshallPickerAttributeValuesElement(Id objectId, Document doc);

  Object unmarshallPickerUserPreferenceElement(Element element);

  Object unmarshallPickerAttributeValuesElement(Element element);
}
