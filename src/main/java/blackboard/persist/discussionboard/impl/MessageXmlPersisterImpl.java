/*
 * Writes a Message as an MSG element that the matching loader can read back. Elements are written
 * in a fixed order: title, text with its format flags, dates, message flags, counts, names, mapped
 * user and forum ids, and lifecycle. Then come an optional image, optional tags, and one nested
 * MSG for each response, built by recursion.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageXmlPersisterImpl extends BaseXmlPersister implements MessageXmlPersister, MessageXmlDef
{
  /**
   * Returns the MSG element without attaching it to the document. For responses, this method
   * itself appends each returned element to the parent's root.
   */
  public Element persist(Message obj, Document doc) throws ValidationException, PersistenceException
  {

    Element rootElement = XmlUtil.buildElement(doc, STR_XML_MSG, null);
    persistId(obj, rootElement);

    // TITLE
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, obj.getSubject());

    // MESSAGETEXT CONTAINER
    Element textElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_MESSAGETEXT, null);

    // TEXT
    XmlUtil.buildChildElement(doc, textElement, STR_XML_TEXT, obj.getBody().getText());

    //Flags
    Element textFlagsElement = XmlUtil.buildChildElement(doc, textElement, "FLAGS", null);
    // The flags are written under MESSAGETEXT/FLAGS, which is a separate element from the
    // message-level FLAGS below. The loader reads them back through the MESSAGETEXT element.
    XmlUtil.buildChildValueElement(doc, textFlagsElement, STR_XML_ISHTML, String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj
        .getBody().getType())));
    XmlUtil.buildChildValueElement(doc, textFlagsElement, STR_XML_ISNEWLINELITERAL, String.valueOf(DbFormattedTextMapping
        .typeToLineBreakInd(obj.getBody().getType())));

    // Dates
    persistDates(obj, doc, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LASTEDITDATE,
                                   XmlUtil.formatDate(obj.getEditDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LASTPOSTDATE,
                                   XmlUtil.formatDate(obj.getPostDate()));

    // FLAGS
    // This will execute even if we don't have any to set.
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISANONYMOUS, String.valueOf(obj.getPostAsAnonymous()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISTHREADLOCKED, String.valueOf(obj.getIsThreadLocked()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISFROMCARTRIDGE, String.valueOf(obj.getIsFromCartridge()));

    // HITCOUNT
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_HITCOUNT, Integer.toString(obj.getHitCount()));

    // POSTEDNAME
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_POSTEDNAME, obj.getPostedName());

    // LINKREFID
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LINKREFID, obj.getLinkRefId());

    // USERID
    Element userElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
    // persistMappedId's result is stored back on the message, so persisting changes the user id
    // held by obj. The forum id below is handled the same way.
    obj.setUserId(persistMappedId(obj.getUserId(), userElement, STR_XML_ATTR_VALUE));

    // FORUMID
    Element forumElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_FORUMID, null);
    obj.setForumId(persistMappedId(obj.getForumId(), forumElement, STR_XML_ATTR_VALUE));

    // LIFECYCLE
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LIFECYCLE, obj.getLifecycle().getName());

    // FILELIST
    Element filesElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_FILELIST, null);
    MessageAttachment attach = obj.getAttachment();

    // IMAGE is written only for a file larger than 0 bytes or for a message with embeds. For
    // example, an attachment holding an empty size-0 file without embeds leaves FILELIST empty.
    if (attach != null
        && ((attach.getFile() != null && attach.getFile().getSize() > 0) || (attach.getMsgHasEmbeds())))
    {
      // IMAGE (sub element of FILELIST)
      Element imageElement = XmlUtil.buildChildValueElement(doc, filesElement, STR_XML_IMAGE, attach.getFile() == null ? null
          : attach.getFile().getPath());

      // The id is captured before persistId so that the metadata lookups use the id the attachment
      // had on entry.
      Id origId = attach.getId();

      persistId(attach, imageElement);

      final MetadataManager mMgr = ContentSystemServiceFactory.getInstance().getMetadataManager();
      // Attribute values are written only when picker preferences exist, which matches the order
      // the loader reads them in.
      Element prefElement = mMgr.marshallPickerUserPreferenceElement(origId, doc);
      if (prefElement != null)
      {
        imageElement.appendChild(prefElement);
        prefElement = mMgr.marshallPickerAttributeValuesElement(origId, doc);
        if (prefElement != null)
        {
          imageElement.appendChild(prefElement);
        }
      }
    }

    // TAGS (Tag.getValue() of each Tag object)
    List<Tag> tags = obj.getTags();
    // TAGS is omitted when there are no tags. The loader then leaves the message's tags untouched.
    if (tags != null && !tags.isEmpty())
    {
      Element tagsElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_TAGS, null);
      for (Tag t : tags)
      {
        XmlUtil.buildChildValueElement(doc, tagsElement, STR_XML_TAG, t.getValue());
      }
    }

    // MSG (recursive call for the responses)
    //
    List<Message> list = obj.getResponses();
    if (list != null && list.size() > 0)
    {
      for (Iterator<Message> i = list.iterator(); i.hasNext();)
      {
        // Responses are written recursively as child MSG elements, in list order. The loader reads
        // them back through appendResponse.
        rootElement.appendChild(persist((Message) i.next(), doc));
      }
    }

    return rootElement;
  }
}
