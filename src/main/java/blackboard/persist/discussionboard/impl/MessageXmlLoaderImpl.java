/*
 * Builds a Message from an MSG element. It walks the element's direct children and copies each one
 * it recognises into the message. FILELIST becomes the attachment, TAGS becomes the tag list, and
 * nested MSG elements are loaded recursively as responses. After the walk, any missing post or
 * edit date is filled in. The InputStream overload parses a document and hands its root element to
 * the same method.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads messages XML.
 */
public class MessageXmlLoaderImpl extends BaseXmlLoader implements
    MessageXmlLoader, MessageXmlDef
{
  /**
   * Throws IllegalArgumentException unless the element is named MSG. Element names are matched
   * exactly and unknown ones are ignored. When a name repeats, the later element wins, except for
   * nested MSG elements, which are all appended.
   */
  public Message load(Element rootElement) throws IllegalArgumentException,
      PersistenceException
  {
    Node childNode = null;
    Element childElement = null;
    String strEltName = null;

    // Create new instance of object and get Id
    //
    if (false == rootElement.getNodeName().equals(STR_XML_MSG)) throw new IllegalArgumentException();
    Message obj = new Message();
    // The id is read from the root element before any children are read, because the FILELIST
    // branch compares against it and may replace it.
    obj.setId(loadId(obj.getDataType(), rootElement));

    // Look through the nodes children for the values to load from xml
    //
    NodeList childList = rootElement.getChildNodes();
    // Only element children are handled, so text and whitespace nodes between elements are
    // skipped.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);
      if (childNode instanceof Element)
      {
        childElement = (Element) childNode;
        strEltName = childElement.getNodeName();
        // This is reset for each child element and is only set inside the FILELIST branch, so it
        // flags embeds for that element alone.
        boolean msgHasEmbeds = false;

        //
        // Check for the elements
        //
        if (strEltName.equals(STR_XML_TITLE))
        {
          obj.setSubject(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals(STR_XML_LINKREFID))
        {
          obj.setLinkRefId(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals(STR_XML_MESSAGETEXT))
        {
          // The body text comes from TEXT, and its type is derived from the two boolean flags
          // ISHTML and ISNEWLINELITERAL.
          obj.setBody(new FormattedText(XmlUtil.getElementValue(childElement,
              STR_XML_TEXT), DbFormattedTextMapping.flagsToType(XmlUtil
              .parseBoolean(XmlUtil.getValueElementValue(childElement,
                  STR_XML_ISHTML)), XmlUtil.parseBoolean(XmlUtil
              .getValueElementValue(childElement, STR_XML_ISNEWLINELITERAL)))));

        }
        else if (strEltName.equals("DATES"))
        {
          loadDates(obj, childElement);
        }
        else if (strEltName.equals(STR_XML_LASTEDITDATE))
        {
          obj.setEditDate(XmlUtil.parseDate(XmlUtil
              .getValueElementValue(childElement)));
        }
        else if (strEltName.equals(STR_XML_LASTPOSTDATE))
        {
          obj.setPostDate(XmlUtil.parseDate(XmlUtil
              .getValueElementValue(childElement)));
        }
        else if (strEltName.equals("FLAGS"))
        {
          // The message's current value is passed as the fallback, so a missing flag leaves the
          // anonymous setting unchanged.
          obj.setPostAsAnonymous(XmlUtil.parseBoolean(XmlUtil
              .getValueElementValue(childElement, STR_XML_ISANONYMOUS), obj
              .getPostAsAnonymous().booleanValue()));

          // check the first XML name, then fall back to the alternate name
          String str = XmlUtil.getValueElementValue(childElement,
              STR_XML_ISTHREADLOCKED);
          // An empty ISTHREADLOCKED falls back to ISLOCKEDEXPLICITLY. If both are empty, the
          // current lock value is used as the fallback.
          if (StringUtil.isEmpty(str))
            str = XmlUtil.getValueElementValue(childElement,
                STR_XML_ISLOCKEDEXPLICITLY);
          obj.setIsThreadLocked(XmlUtil.parseBoolean(str, obj.getIsThreadLocked()));

          // check the first XML name, then fall back to the alternate name
          str = XmlUtil.getValueElementValue(childElement,
              STR_XML_ISFROMCARTRIDGE);
          if (StringUtil.isEmpty(str))
            str = XmlUtil.getValueElementValue(childElement,
                STR_XML_FROMCARTRIDGE);

          // Same fallback rule as the lock flag: ISFROMCARTRIDGE first, then FROMCARTRIDGE, then
          // the current value.
          obj.setIsFromCartridge(XmlUtil.parseBoolean(str, obj
              .getIsFromCartridge()));
        }
        else if (strEltName.equals(STR_XML_HITCOUNT)
            || strEltName.equals(STR_XML_READCOUNT))
        {
          // HITCOUNT and READCOUNT both feed the hit count, with 0 as the fallback. If both
          // appear, the later one wins.
          obj.setHitCount(XmlUtil.parseInteger(XmlUtil
              .getValueElementValue(childElement), 0));
        }
        else if (strEltName.equals(STR_XML_LIFECYCLE))
        {
          obj.setLifecycle((Message.MessageLifecycle) XmlUtil.parseBbEnum(XmlUtil
              .getValueElementValue(childElement), Message.MessageLifecycle.class));
        }
        else if (strEltName.equals(STR_XML_POSTEDEMAIL))
        {
          // Left Blank
        }
        else if (strEltName.equals(STR_XML_POSTEDNAME))
        {
          obj.setPostedName(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals(STR_XML_FORUMID))
        {
          String forumId = XmlUtil.getValueElementValue(childElement);
          // An empty FORUMID leaves the forum id as it was instead of parsing an empty string.
          if (StringUtil.notEmpty(forumId))
            obj.setForumId(XmlUtil.parseId(_pm.getContainer(), Forum.DATA_TYPE,
                forumId));
        }
        else if (strEltName.equals(STR_XML_USERID))
        {
          String strUserId = XmlUtil.getValueElementValue(childElement);
          if (strUserId != null && strUserId.length() > 0)
          {
            // This runs before setUserId, so it receives the user id the message held before this
            // element.
            _pm.getContext().mapId(obj.getUserId(), _pm.getContainer());
            obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
                strUserId));
          }
        }
        // Alternate User node
        else if (strEltName.equals(STR_XML_USER))
        {
          // This is the alternate form with USERID and USERNAME nested inside USER. The posted
          // name is set even when USERNAME is empty, so whichever of USER or POSTEDNAME comes
          // later decides the posted name.
          String strUserId = XmlUtil.getValueElementValue(childElement,
              STR_XML_USERID);
          if (StringUtil.notEmpty(strUserId))
          {
            obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
                strUserId));
          }
          obj.setPostedName(XmlUtil.getValueElementValue(childElement,
              STR_XML_USERNAME));
        }
        // Only the first image is read
        else if (strEltName.equals(STR_XML_FILELIST))
        {
          Element imageElement = XmlUtil.getFirstNamedElement(childElement,
              STR_XML_IMAGE, false);

          MessageAttachment attachment = new MessageAttachment();

          // The default is an empty file of size 0. The persister writes IMAGE only when the size
          // is above 0 or embeds are flagged.
          BbFile bbFile = new BbFile("", 0);
          if (imageElement != null)
          {
            attachment.setId(loadId(attachment.getDataType(), imageElement));

            String strFile = imageElement.getAttribute(STR_XML_ATTR_SOURCE);
            // With no source attribute, the element text is used as the file. When both the
            // attribute and the text are empty, the attachment is marked as having embeds instead
            // of a file.
            if (StringUtil.isEmpty(strFile))
            {
              String fileValue = XmlUtil.getValueElementValue(imageElement);
              if (StringUtil.isEmpty(fileValue))
              {
                msgHasEmbeds = true;
              }
              else
              {
                bbFile = new BbFile(fileValue);
              }
            }
            else
            {
              bbFile = new BbFile(strFile);
              String strPath = XmlUtil.getValueElementValue(imageElement);
              if (StringUtil.notEmpty(strPath))
              {
                int nIndex = -1;
                // The path is normalised first so that File.separator can find the first
                // directory. That leading segment is treated as the message's external id. For
                // example, a formatted path "a" + separator + "img.png" yields "a". If "a" differs
                // from the current id, a new message id is generated from it.
                strPath = FileUtil.formatPath(strPath);

                if ((nIndex = strPath.indexOf(File.separator)) != -1)
                {
                  String strId = strPath.substring(0, nIndex);

                  if (!obj.getId().toExternalString().equals(strId))
                  {
                    obj.setId(_pm.generateId(obj.getDataType(), strId));
                  }
                }
              }
            }
          }

          attachment.setFile(bbFile);
          attachment.setMsgHasEmbeds(msgHasEmbeds);
          // The parent id is set after the possible id change, so the attachment points at the
          // message's final id.
          attachment.setParentMsgId(obj.getId());

          final MetadataManager mMgr = ContentSystemServiceFactory
              .getInstance().getMetadataManager();
          Object pref = mMgr.unmarshallPickerUserPreferenceElement(imageElement);
          // Attribute values are read only when picker preferences were found.
          if (pref != null)
          {
            attachment.getBbAttributes().setObject(
                "user.preferences", pref);
            pref = mMgr.unmarshallPickerAttributeValuesElement(imageElement);
            if (pref != null)
            {
              attachment.getBbAttributes().setObject(
                  "user.attributesvalues", pref);
            }
          }

          // An attachment is set whenever FILELIST is present, even if it holds no IMAGE.
          obj.setAttachment(attachment);

        }
        // This can contain various tags
        else if (strEltName.equals(STR_XML_TAGS))
        {
          // Only TAG children are kept, in document order, and the list replaces any tags already
          // on the message.
          List<Tag> tags = new ArrayList<Tag>();
          NodeList tagNodes = childElement.getChildNodes();
          for (int tagLoop = 0; tagLoop < tagNodes.getLength(); tagLoop++)
          {
            Node tagNode = tagNodes.item(tagLoop);
            if (tagNode instanceof Element)
            {
              Element tagElement = (Element) tagNode;
              if (tagElement.getNodeName().equals(STR_XML_TAG))
              {
                tags.add(new Tag(XmlUtil.getValueElementValue(tagElement)));
              }
            }
          }
          obj.setTags(tags);
        }
        // Nested responses
        else if (strEltName.equals(STR_XML_MSG))
        {
          // Each nested MSG is loaded by this same method and appended as a response, so the
          // responses form a tree of any depth.
          obj.appendResponse(load(childElement));
        }
      }
    }

    // An empty link ref id is stored as null, so both cases look the same to callers.
    if (obj.getLinkRefId() == null || obj.getLinkRefId().length() < 1)
      obj.setLinkRefId(null);

    // Fill in whichever of post date and edit date is missing
    if (null == obj.getPostDate() || null == obj.getEditDate())
    {
      // Only one date is missing, so it copies the other. For example, with only LASTEDITDATE
      // present, the post date becomes the edit date.
      if (null == obj.getPostDate() && null != obj.getEditDate())
      {
        obj.setPostDate(obj.getEditDate());
      }
      else if (null != obj.getPostDate() && null == obj.getEditDate())
      {
        obj.setEditDate(obj.getPostDate());
      }
      else if (null == obj.getPostDate() && null == obj.getEditDate())
      {
        // Neither date is present. The post date is taken from the created date, then the modified
        // date, then the current time, and the edit date is set to match it.
        if (null != obj.getCreatedDate())
        {
          obj.setPostDate(obj.getCreatedDate());
        }
        else if (null != obj.getModifiedDate())
        {
          obj.setPostDate(obj.getModifiedDate());
        }
        else
        {
          obj.setPostDate(Calendar.getInstance());
        }
        obj.setEditDate(obj.getPostDate());
      }
    }

    return obj;
  }

  /**
   * Any failure is wrapped in PersistenceException. This includes the IllegalArgumentException for
   * a root element that is not MSG.
   */
  public Message load(InputStream is) throws IllegalArgumentException,
      PersistenceException
  {
    Message obj = null;
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      obj = load(doc.getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException(
          "Unable to parse provided InputStream.",
          e);
    }
    return obj;
  }
}
