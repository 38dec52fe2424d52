/*
 * Turns a Content object into a CONTENT DOM element holding its id, title, body, dates, flags,
 * rendering settings, parent id, data version, files and optional metadata. persist writes the
 * top-level children in a fixed order, then calls persistFiles to add a FILES element, then
 * appends any metadata element built by the MetadataXmlPersister. persistFiles writes one FILE per
 * content file, with its registry entries, the picker elements supplied by the MetadataManager,
 * and nested FILE elements for child files. Both methods use the inherited persistId and
 * persistDates helpers for the id and date blocks.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.registry.RegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentXmlPersister;
import blackboard.persist.content.metadata.MetadataXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.xml.XmlUtil;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContentXmlPersisterImpl extends BaseXmlPersister implements
    ContentXmlPersister, ContentXmlDef
{
  /**
   * Builds the CONTENT element from doc and returns it to the caller, adding its children in the
   * order they appear below.
   */
  public Element persist(Content obj, Document doc)
      throws ValidationException, PersistenceException
  {
    Element el = XmlUtil.buildElement(doc, "CONTENT", null);
    // The inherited helper records the content's id on CONTENT before any other child is added.
    persistId(obj, el);

    XmlUtil.buildChildValueElement(doc, el, "TITLE", obj
        .getPersistentTitle());
    XmlUtil
        .buildChildValueElement(doc, el, "TITLECOLOR", obj.getTitleColor());

    Element body = XmlUtil.buildChildElement(doc, el, "BODY", null);

    // The body text is added as element content through buildChildElement, while TYPE beside it
    // uses the value-element form like most other fields.
    XmlUtil.buildChildElement(doc, body, "TEXT", obj.getBody().getText());
    XmlUtil.buildChildValueElement(doc, body, "TYPE", DbFormattedTextMapping
        .typeToString(obj.getBody().getType()));

    // persistDates returns the dates element it created, so START and END are appended inside it,
    // next to whatever dates the helper itself wrote.
    Element dates = persistDates(obj, doc, el);
    XmlUtil.buildChildValueElement(doc, dates, "START", XmlUtil
        .formatDate(obj.getStartDate()));
    XmlUtil.buildChildValueElement(doc, dates, "END", XmlUtil.formatDate(obj
        .getEndDate()));

    Element flags = XmlUtil.buildChildElement(doc, el, "FLAGS", null);
    // Each flag is written as String.valueOf of its getter, so a true flag becomes the text
    // "true".
    XmlUtil.buildChildValueElement(doc, flags, "ISAVAILABLE", String
        .valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flags, "ISFROMCARTRIDGE", String
        .valueOf(obj.getIsFromCartridge()));
    XmlUtil.buildChildValueElement(doc, flags, "ISFOLDER", String.valueOf(obj
        .getIsFolder()));
    XmlUtil.buildChildValueElement(doc, flags, "ISDESCRIBED", String
        .valueOf(obj.getIsDescribed()));
    XmlUtil.buildChildValueElement(doc, flags, "ISTRACKED", String.valueOf(obj
        .getIsTracked()));
    XmlUtil.buildChildValueElement(doc, flags, "ISLESSON", String.valueOf(obj
        .getIsLesson()));
    XmlUtil.buildChildValueElement(doc, flags, "ISSEQUENTIAL", String
        .valueOf(obj.getIsSequential()));
    XmlUtil.buildChildValueElement(doc, flags, "ALLOWGUESTS", String
        .valueOf(obj.getAllowGuests()));
    XmlUtil.buildChildValueElement(doc, flags, "ALLOWOBSERVERS", String
        .valueOf(obj.getAllowObservers()));
    XmlUtil.buildChildValueElement(doc, flags, "LAUNCHINNEWWINDOW", String
        .valueOf(obj.getLaunchInNewWindow()));
    XmlUtil.buildChildValueElement(doc, flags, "ISREVIEWABLE", String
        .valueOf(obj.getIsReviewable()));
    XmlUtil.buildChildValueElement(doc, flags, "ISGROUPCONTENT", String
        .valueOf(obj.getIsGroupContent()));

    XmlUtil.buildChildValueElement(doc, el, "CONTENTHANDLER", obj
        .getContentHandler());

    XmlUtil.buildChildValueElement(doc, el, "RENDERTYPE", XmlUtil
        .writeBbEnum(obj.getRenderType()));
    XmlUtil.buildChildValueElement(doc, el, "URL", obj.getUrl());

    XmlUtil.buildChildValueElement(doc, el, "VIEWMODE", XmlUtil
        .writeBbEnum(obj.getViewMode()));
    XmlUtil.buildChildValueElement(doc, el, "OFFLINENAME", obj.getOfflineName());
    XmlUtil.buildChildValueElement(doc, el, "OFFLINEPATH", obj.getOfflinePath());
    // The parent is written in its external string form instead of as an Id object.
    XmlUtil.buildChildValueElement(doc, el, "PARENTID", obj.getParentId()
        .toExternalString());

    // The version comes from the DataVersion bb attribute. When that attribute is absent,
    // ContentUnmarshallingPostProcessing.EXPECTED_VERSION is used, so every CONTENT element gets a
    // VERSION child.
    Integer version = obj.getBbAttributes().getInteger("DataVersion");

    if (version == null)
    {
      version = ContentUnmarshallingPostProcessing.EXPECTED_VERSION;
    }
    XmlUtil.buildChildValueElement(doc, el, "VERSION", String.valueOf(version
        .intValue()));

    // FILES is added after VERSION and before the metadata element, which keeps the child order
    // fixed.
    persistFiles(doc, el, obj);

    // convert Metadata into xml (if it exists)
    Metadata metadata = (Metadata) obj.getBbAttributes().getBbObject("Metadata");

    if (metadata != null)
    {
      // The metadata persister is looked up by name, and the element it returns becomes the last
      // child of CONTENT.
      MetadataXmlPersister xmlPer = (MetadataXmlPersister) getPersister("MetadataXmlPersister");
      el.appendChild(xmlPer.persist(metadata, doc));
    }

    return el;
  }

  /**
   * Adds one FILES element under contentEl and fills it with one FILE per entry of
   * getContentFiles. An empty list leaves FILES with no children.
   */
  private void persistFiles(Document doc, Element contentEl, Content obj)
      throws PersistenceException
  {
    Element filesEl = XmlUtil.buildChildElement(doc, contentEl, "FILES", null);

    ContentFile file = null;
    List<ContentFile> files = obj.getContentFiles();
    for (int i = 0; i < files.size(); i++)
    {
      file = files.get(i);

      Element el = XmlUtil.buildChildElement(doc, filesEl, "FILE", null);

      // saving original id for later use
      Id origId = file.getId();

      // origId is read before persistId is called, so the MetadataManager lookups below use the id
      // the file had on entry.
      persistId(file, el);

      XmlUtil.buildChildElement(doc, el, "NAME", file.getName());
      XmlUtil.buildChildValueElement(doc, el, "SIZE", Long.toString(file
          .getSize()));
      XmlUtil.buildChildValueElement(doc, el, "FILEACTION", XmlUtil
          .writeBbEnum(file.getAction()));
      XmlUtil.buildChildValueElement(doc, el, "LINKNAME", file.getLinkName());
      XmlUtil.buildChildValueElement(doc, el, "STORAGETYPE", XmlUtil
          .writeBbEnum(file.getStorageType()));

      // File dates come from the same inherited helper that persist uses for the content.
      persistDates(file, doc, el);

      // persist the registry if found
      if (file.getRegistry() != null)
      {
        // REGISTRY is written only when the file has a registry. Each entry becomes a
        // REGISTRYENTRY element with key and value attributes, and an empty registry gives an
        // empty REGISTRY element.
        Element rev = XmlUtil.buildChildElement(doc, el, "REGISTRY", null);
        Collection<RegistryEntry> c = file.getRegistry().entries();

        for (RegistryEntry regEntry : c)
        {
          Element entry = XmlUtil.buildChildElement(doc, rev, "REGISTRYENTRY",
              null);
          entry.setAttribute("key", regEntry.getKey());
          entry.setAttribute("value", regEntry.getValue());
        }
      }
      
      // retrieve the manager
      MetadataManager mMgr = ContentSystemServiceFactory.getInstance()
          .getMetadataManager();
      // get our XML (can be null)
      Element attEl = mMgr.marshallPickerUserPreferenceElement(origId, doc);

      // When the preference element is null, neither picker element is appended to this FILE.
      if (attEl != null)
      {
        el.appendChild(attEl);

        // attribute values are only read in if we have persisted the users
        // selections
        attEl = mMgr.marshallPickerAttributeValuesElement(origId, doc);

        if (attEl != null)
        {
          el.appendChild(attEl);
        }
      }

      // process the child files
      final List<ChildFile> childFileList = file.getChildFiles();
      // Child files are nested as FILE elements inside their parent's FILE. They carry an id,
      // name, size, action, link name and dates, but no storage type, registry or picker data. A
      // null or empty list adds nothing.
      if ((childFileList != null) && (childFileList.size() != 0))
      {
        ChildFile childFile = null;
        for (int j = 0; j < childFileList.size(); j++)
        {
          childFile = childFileList.get(j);
          final Element childEl = XmlUtil.buildChildElement(doc, el, "FILE",
              null);

          persistId(childFile, childEl);

          XmlUtil.buildChildElement(doc, childEl, "NAME", childFile.getName());
          XmlUtil.buildChildValueElement(doc, childEl, "SIZE", Long
              .toString(childFile.getSize()));
          XmlUtil.buildChildValueElement(doc, childEl, "FILEACTION", XmlUtil
              .writeBbEnum(childFile.getAction()));
          XmlUtil.buildChildValueElement(doc, childEl, "LINKNAME", childFile
              .getLinkName());

          persistDates(childFile, doc, childEl);
        }
      }
    }
  }
}
