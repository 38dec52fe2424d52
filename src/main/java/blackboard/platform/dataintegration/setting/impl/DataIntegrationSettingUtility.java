package blackboard.platform.dataintegration.setting.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMappingFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationDefaultObjectMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManagerFactory;
import blackboard.platform.dataintegration.setting.DataIntegrationSettingHandler;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UuidFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Utility class with static methods for implementing
 * setting import and export functionality.   
 *
 */
public class DataIntegrationSettingUtility 
{
  
  /**
   * Get a new JAXB context for the transform classes.
   * @return the JAXB context
   * @throws JAXBException if an error occurs during the loading of the context
   */
  private static JAXBContext getContext() throws JAXBException
  {
    // Builds a new context on every call, bound to SettingsWrapper and the classes reachable from
    // it; objects of any other class fail to marshal with a JAXBException.
    return JAXBContext.newInstance(SettingsWrapper.class);
  }
  
  /**
   * Generates XML output. Returns the XML as a byte array output stream.
   * Note that the streams are not closed or flushed, you need to take care of this.
   * 
   * @param o the object to generate output for
   * @return the output stream
   * @throws JAXBException if the generation fails
   */
  public static OutputStream generateObjectXml(Object o) throws JAXBException
  {
    // The XML stays in memory; callers cast the result back to ByteArrayOutputStream to read the
    // bytes.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    generateObjectXml(o, out);
    return out;
  }
  
  /**
   * Generates XML output on an output stream
   * Note that the streams are not closed or flushed, you need to take care of this.
   * 
   * @param o the object to generate output for
   * @param os the output stream
   * @throws JAXBException if the generation fails
   */
  public static void generateObjectXml(Object o, OutputStream os) throws JAXBException
  {
    JAXBContext context = getContext();
    Marshaller marshaller;
    marshaller = context.createMarshaller();
    // Indented output only; it does not change what is read back.
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);  // format output
    marshaller.marshal(o, os);
  }
  
  /**
   * Reconstruct object beans from XML. Uses the defined JAXB annotations on the beans classes
   * to map XML contents into Java objects. The objects must exactly match the XML in order to
   * get a valid result from the unmarshalling. Also, the XML must be correctly formatted. If the
   * XML is not valid, the regeneration will fail with a JAXB exception.
   * DTDs and external entities are not processed.
   * 
   * @param in the input stream that contains the XML 
   * @return the deserialized object
   * @throws JAXBException if the deserialization fails
   */
  public static Object regenerateObjectFromXml(InputStream in) throws JAXBException
  {
    JAXBContext context = getContext();
    Unmarshaller unmarshaller = context.createUnmarshaller();
    // The reader is built from this factory, not handed to the unmarshaller as a raw stream, so
    // the two properties below apply to parsing.
    XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
    xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    // Both properties are set before createXMLStreamReader, so the reader is created with them.
    xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try
    {
      XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(in);
      return unmarshaller.unmarshal(reader);
    }
    catch (XMLStreamException e)
    {
      // Wrapped so callers only ever handle JAXBException from this method.
      throw new JAXBException(e);
    }
  }
  
  /**
   * Collects settings for a data integration id and creates a settings container out of it. Used for getting
   * settings that can be exported from a
   * DataIntegration.
   * @param diId the id of the integration to get settings for
   * @return the filled setting wrapper
   * @throws KeyNotFoundException if the data integration does not exist
   * @throws PersistenceRuntimeException a database error occurred
   */
  public static SettingsWrapper getSettingWrapperForDataIntegration(Id diId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    SettingsWrapper sw = new SettingsWrapper();
    // Throws KeyNotFoundException for an unknown id before anything else is loaded.
    DataIntegration di = DataIntegrationManagerFactory.getInstance().loadById(diId);
    sw.setDataIntegration(di);
    List<DataIntegrationObjectMapping> objMap = DataIntegrationObjectMappingManagerFactory.getInstance().loadMappingsForIntegration(di.getId());
    sw.setObjectMapping(objMap);
    List<DataIntegrationAttributeMapping> attrMap = new ArrayList<DataIntegrationAttributeMapping>();
    for (DataIntegrationObjectMapping om : objMap)
    {
      // Only customized attribute mappings are exported; an object mapping with none adds nothing.
      attrMap.addAll(DataIntegrationAttributeMappingFactory.getInstance().loadCustomizedMappings(om.getId()).values());
    }
    sw.setAttributeMapping(attrMap);
    return sw;
  }
  
  /**
   * Save a whole data integration setting. The object needs to have a
   * data integration object in it, this will be saved with a new GUID
   * together with the mappings.
   * @param sw the setting to save
   * @throws PersistenceException if saving fails
   */
  public static void saveDataIntegration(SettingsWrapper sw) throws PersistenceException
  {
    DataIntegration di = sw.getDataIntegration();
    // A fresh GUID is set before saving, so the saved integration does not take the GUID carried
    // in the wrapper.
    di.setGuid(UuidFactory.createFormattedUuid());
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    // Passing null skips the setting handlers.
    saveDataIntegrationMappings(sw, null);
  }

  /**
   * Save the mappings of a data integration setting, with a potential handling step for
   * the data integration itself. The setting handlers are only called when an
   * imported integration is given.
   * @param sw the setting wrapper to save
   * @param importedIntegration the imported integration or null if none exists, this decides
   * whether the handlers are called
   * @throws PersistenceException if saving fails
   */
  public static void saveDataIntegrationMappings(SettingsWrapper sw, DataIntegration importedIntegration) throws PersistenceException
  {
    DataIntegration di = sw.getDataIntegration();
    if (di == null)
    {
      throw new PersistenceException("SettingsWrapper can not be saved without a DataIntegration.");
    }
    if (importedIntegration != null)
    {
      // Handlers run only for an import, and only those whose handlesType accepts this
      // integration's type handle.
      List<DataIntegrationSettingHandler> handlers = getSettingHandlersFor(di.getTypeHandle());
      if (!handlers.isEmpty())
      {
        for (DataIntegrationSettingHandler handler : handlers)
        {
          try
          {
            // A failing handler is logged and skipped, so the remaining handlers still run and the
            // import carries on.
            handler.handleSettingsImport(importedIntegration, di);
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logError("Data Integration import handler threw an exception", e);
          }
        }
        // Saved once after all handlers, as the handler interface requires; skipped when no
        // handler matched.
        DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
      }
    }    
    // Both lists are iterated without a null check; an empty object mapping list saves nothing.
    List<DataIntegrationObjectMapping> objMappings = sw.getObjectMapping();
    List<DataIntegrationAttributeMapping> attrMappings = sw.getAttributeMapping();
    for (DataIntegrationObjectMapping objm : objMappings)
    {
      // The attribute mappings still carry this id from the export; it is read before saving so
      // they can be matched, then pointed at the id the mapping has after saving.
      Id oldObjectId = objm.getId();
      objm.setDataIntegrationId(di.getId());
      DataIntegrationObjectMappingManagerFactory.getInstance().saveMapping(objm);
      // An attribute mapping whose object id matches none of the object mappings is never saved.
      for (DataIntegrationAttributeMapping attrm : attrMappings)
      {
        if (attrm.getDataIntegrationObjectId().equals(oldObjectId))
        {
          attrm.setDataIntegrationObjectId(objm.getId());
          DataIntegrationAttributeMappingFactory.getInstance().saveMapping(attrm);
        }
      }
    }
  }

  /**
   * Clear all mappings from a DataIntegration setting wrapper. This removes all mappings
   * from persistence and clears the lists in the setting wrapper.
   * @param sw the setting wrapper to erase the setting. The integration needs to be set here.
   */
  public static void clearDataIntegrationMappings(SettingsWrapper sw)
  {
    DataIntegration di = sw.getDataIntegration();
    if (di == null)
    {
      throw new IllegalArgumentException("SettingsWrapper can not be reset without a DataIntegration.");
    }
    // Attribute mappings refer to object mappings by id, so they are removed first.
    DataIntegrationAttributeMappingFactory.getInstance().removeMappings(sw.getAttributeMapping());
    DataIntegrationObjectMappingManagerFactory.getInstance().removeMappings(sw.getObjectMapping());
    // Leaves empty, non-null lists in the wrapper.
    sw.setObjectMapping(new ArrayList<DataIntegrationObjectMapping>());
    sw.setAttributeMapping(new ArrayList<DataIntegrationAttributeMapping>());
  }

  /**
   * Reset a setting wrapper to default settings. Note that the wrapper and its
   * mappings are not reloaded from persistence, you need to do this outside yourself.
   * This method does the following:
   * <ol>
   *   <li>Remove all mappings into the setting wrapper</li>
   *   <li>Remove the settings from the data integration type handlers, if available</li>
   *   <li>Save the default object mappings for the DI</li>
   * </ol> 
   * @param sw the setting wrapper to reload with its data integrations id set
   */
  public static void resetDataIntegration(SettingsWrapper sw)
  {
    // Throws IllegalArgumentException for a wrapper without an integration before any handler
    // runs.
    clearDataIntegrationMappings(sw);
    DataIntegration di = sw.getDataIntegration();
    // clear out custom settings per handler
    List<DataIntegrationSettingHandler> handlers = getSettingHandlersFor(di.getTypeHandle());
    if (!handlers.isEmpty())
    {
      for (DataIntegrationSettingHandler handler : handlers)
      {
        try
        {
          // As on import, a failing handler is logged and the others still run.
          handler.handleSettingsReset(di);
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError("Data Integration reset handler threw an exception", e);
        }
      }
      // Saved once, only when at least one handler matched.
      DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    }
    // reassign default setting
    List<DataIntegrationObjectMapping> objMappings = DataIntegrationDefaultObjectMappingManagerFactory.getInstance().loadDefaultMappingsForIntegration(di.getId());
    for (DataIntegrationObjectMapping om : objMappings)
    {
      om.setDataIntegrationId(di.getId());
    }
    // Only object mappings are restored; the attribute mapping list stays empty.
    sw.setObjectMapping(objMappings);
    DataIntegrationObjectMappingManagerFactory.getInstance().saveMappings(objMappings);
  }
  
  /**
   * Returns all setting handlers registered for a type handle
   * @param integrationTypeHandle the type to load handles for
   * @return a list of all found handlers, maybe empty
   */
  private static List<DataIntegrationSettingHandler> getSettingHandlersFor(String integrationTypeHandle)
  {
    List<DataIntegrationSettingHandler> result = new ArrayList<DataIntegrationSettingHandler>();
    // Handlers are returned in the order the extension registry yields them.
    Collection<DataIntegrationSettingHandler> extensions = ExtensionRegistryFactory.getInstance().getExtensions(DataIntegrationSettingHandler.EXTENSION_POINT);
    for (DataIntegrationSettingHandler handler : extensions)
    {
      if (handler.handlesType(integrationTypeHandle))
      {
        result.add(handler);
      }
    }
    return result;
  }
  
}
