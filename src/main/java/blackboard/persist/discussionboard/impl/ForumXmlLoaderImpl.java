/*
 * Turns a FORUM DOM element, or an XML stream holding one, into a Forum with its properties,
 * top-level message threads and thread archives. load(Element) first fills the id, conference,
 * title, description and dates, then the FLAGS permissions, then the MESSAGETHREADS messages, then
 * each THREADARCHIVE. Archive messages go through the same loadAndAppendThreads path as regular
 * threads, so they end up in the forum's top-level thread list, while the archives themselves are
 * kept in the forum's bb attributes. updateMsgIds walks every message tree to set the forum id
 * and, for archived messages, a lifecycle and a tag.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.FormattedText;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.ThreadArchive;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumXmlLoader;
import blackboard.persist.discussionboard.MessageXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.tagging.Tag;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads a <code>Forum</code> object from XMl describing a <code>Forum</code> record.
 */
public class ForumXmlLoaderImpl extends BaseXmlLoader implements ForumXmlLoader, ForumXmlDef
{
  /*
   * @see blackboard.persist.discussionboard.ForumXmlLoader#load(org.w3c.dom.Element)
   */
  public Forum load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // Any root other than FORUM is rejected with an IllegalArgumentException that has no message.
    if (!rootElement.getNodeName().equals(STR_XML_FORUM))
      throw new IllegalArgumentException();

    Forum obj = new Forum();

    obj.setId(loadId(obj.getDataType(), rootElement));

    // These properties reach the forum only when a FLAGS element exists; without it the forum
    // keeps its own.
    ForumProperties fp = new ForumProperties();

    // if conference ID is not present, then try to use the group id
    String strConfId = XmlUtil.getValueElementValue(rootElement, STR_XML_CONFERENCEID);

    // A missing or empty CONFERENCEID falls back to GROUPID, and whatever results, even null, goes
    // to parseId.
    if (strConfId == null || strConfId.length() == 0) {
      strConfId = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
    }

    obj.setConferenceId(XmlUtil.parseId(_pm.getContainer(), Conference.DATA_TYPE, strConfId));
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    Element descElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_DESCRIPTION, false);

    if (descElement != null) {
      // ISHTML and ISNEWLINELITERAL are parsed as booleans and combined by flagsToType into the
      // text type. Without DESCRIPTION the description is left unset.
      obj.setDescription(new FormattedText(
          XmlUtil.getElementValue(descElement, STR_XML_TEXT),
          DbFormattedTextMapping.flagsToType(
              XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISHTML)),
              XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISNEWLINELITERAL))
          )
      ));
    }

    loadDates(obj, rootElement);

    Element startDateElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_STARTDATE, false);

    if (startDateElement != null) {
      // The element is only checked for presence here; the value itself is read again by name from
      // the root.
      obj.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, STR_XML_STARTDATE)));
    }

    Element endDateElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_ENDDATE, false);

    if (endDateElement != null) {
      obj.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, STR_XML_ENDDATE)));
    }

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);

    if (flagsElement != null) {
      // Each flag passes parseBoolean a default for when the flag is missing. Some keep the new
      // ForumProperties value and others use false. So FLAGS without ALLOWQUOTE keeps the default
      // quote setting, while FLAGS without ALLOWNEWTHREADS turns thread creation off.
      fp.setAllowDelete(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWAUTHORREMOVE), fp.getAllowDelete().booleanValue()));
      fp.setAllowAttachemnt(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWFILEATTACHMENTS), fp.getAllowAttachment().booleanValue()));
      fp.setAllowAnonymous(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWANONYMOUSPOSTINGS), fp.getAllowAnonymous().booleanValue()));
      fp.setAllowCreate(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWNEWTHREADS), false));
      fp.setAllowEdit(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWAUTHOREDIT), fp.getAllowEdit().booleanValue()));
      fp.setAllowForumGrading(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWFORUMGRADING), false));
      fp.setAllowMemberRate(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWMEMBERRATE), false));
      fp.setAllowThreadSubscribe(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWSUBSCRIBETHREAD), false));
      fp.setAllowForumSubscribe(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWSUBSCRIBEFORUM), false));
      fp.setIncludeMessageInSubscription(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_INCLUDEMESSAGESUBSCRIPTION), false));
      fp.setAllowThreadGrading(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWTHREADGRADING), false));
      fp.setAllowMessageTagging(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWMESSAGETAGGING), fp.getAllowMessageTagging().booleanValue()));
      fp.setAllowQuote(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWQUOTE), fp.getAllowQuote().booleanValue()));
      fp.setEnforceModeration(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ENFORCEMODERATION), false));
      fp.setAllowDeleteTree(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLDELETETREE), fp.getAllowDeleteTree().booleanValue()));
      String forumGradeHandel = XmlUtil.getValueElementValue(flagsElement, STR_XML_FORUMGRADEHANDLE);
      // An empty or missing handle leaves the grade line item key as ForumProperties had it.
      if (forumGradeHandel != null && forumGradeHandel.length() > 0) {
        fp.setForumGradeLineitemPk(forumGradeHandel);
      }
      obj.setProperties(fp);
    }

    // skip appearence node
    XmlUtil.getFirstNamedElement(rootElement, STR_XML_COLORS, false);

    // Top-level threads load before the archives below, so archived messages are appended after
    // them.
    Element threadsElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_MESSAGETHREADS, false);

    if (threadsElement != null) {
      // A null archive leaves each message's lifecycle and tags as the message loader set them.
      loadAndAppendThreads(threadsElement, obj, null);
    } else {
      obj.setTopLevelThreads(null);
    }

    List<ThreadArchive> threadArchives = new ArrayList<ThreadArchive>();

    // load Thread Archives
    NodeList childList = rootElement.getChildNodes();
    // Only direct children are scanned, so a THREADARCHIVE nested deeper is ignored.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element
          && childNode.getNodeName().equals(STR_XML_THREADARCHIVE)) {
        threadArchives.add(loadThreadArchive((Element) childNode, obj));
      }
    }

    // The ThreadArchives attribute is set only when at least one archive was found.
    if (threadArchives.size() > 0) {
      obj.getBbAttributes().setObject("ThreadArchives", threadArchives);
    }

    // ISAVAILABLE comes from FLAGS, with the forum's current availability as the default.
    obj.setIsAvailable(
      XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable())
    );

    return obj;
  }


  /*
   * @see blackboard.persist.discussionboard.ForumXmlLoader#load(java.io.InputStream)
   */
  public Forum load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e) {
      // Any failure reaches the caller wrapped in this PersistenceException, including the
      // IllegalArgumentException for a wrong root element.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  private void loadAndAppendThreads(Element elt, Forum forum, ThreadArchive archive)
                 throws PersistenceException
  {
    Message msg = null;
    // The message loader is fetched by name from the base loader on each call.
    MessageXmlLoader mLoader = (MessageXmlLoader) getLoader("MessageXmlLoader");

    // load Messages
    NodeList childList = elt.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element
          && childNode.getNodeName().equals(STR_XML_MSG)) {
        msg = mLoader.load((Element) childNode);
        // Runs before appending so the forum id, lifecycle and tag are set on the whole reply
        // tree.
        updateMsgIds(msg, forum.getId(), archive);  // update forum Ids
        forum.appendTopLevelThread(msg);
      }
    }
  }

  private ThreadArchive loadThreadArchive(Element rootElement, Forum forum)
                 throws PersistenceException
  {
    ThreadArchive obj = new ThreadArchive();

    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    Element descElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_DESCRIPTION, false);

    if (descElement != null) {
      String strDesc = XmlUtil.getElementValue(descElement);
      // A DESCRIPTION with its own non-empty text is taken as DEFAULT type. Otherwise it is read
      // as a TEXT, ISHTML and ISNEWLINELITERAL wrapper, like the forum description.
      if (strDesc != null && strDesc.length() > 0) { // no wrapper
        obj.setDescription(new FormattedText(strDesc, FormattedText.Type.DEFAULT));
      } else {
        obj.setDescription(new FormattedText(
            XmlUtil.getElementValue(descElement, STR_XML_TEXT),
            DbFormattedTextMapping.flagsToType(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISHTML)),
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISNEWLINELITERAL))
            )
        ));
      }
    }

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) {
      // Availability is set before the archive's messages load, because updateMsgIds reads it to
      // choose each message's lifecycle.
      obj.setIsAvailable(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable())
      );
    }

    loadDates(obj, rootElement);

    Element threadsElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_MESSAGETHREADS, false);
    if (threadsElement != null) {
      // The archive's messages are appended to the forum's top-level threads, not stored on the
      // archive.
      loadAndAppendThreads(threadsElement, forum, obj);
    }

    return obj;
  }

  private void updateMsgIds(Message obj, Id forumId, ThreadArchive archive)
  {
    obj.setForumId(forumId);
    // An available archive makes its messages HIDDEN and an unavailable one makes them
    // UNAVAILABLE. With no archive the lifecycle is left as loaded.
    if (archive != null && archive.getIsAvailable()) {
      obj.setLifecycle(Message.MessageLifecycle.HIDDEN);
    } else if (archive != null && !archive.getIsAvailable()) {
      obj.setLifecycle(Message.MessageLifecycle.UNAVAILABLE);
    }
    // Set tag for message
    if (archive != null) {
      List<Tag> tags = obj.getTags();
      if(tags == null){
        tags = new ArrayList<Tag>();
        obj.setTags(tags);
      }
      // Each archived message is tagged with the archive title. The contains check relies on Tag
      // equality and keeps a message that already carries that tag from getting it twice.
      Tag t = new Tag(archive.getTitle());
      if (!tags.contains(t)) {
        tags.add(t);
      }
    }

    // Recurses into responses so every reply at any depth gets the same forum id, lifecycle and
    // tag.
    List<Message> list = obj.getResponses();
    if (list != null && list.size() > 0) {
      for (Iterator<Message> i = list.iterator(); i.hasNext(); ) {
        updateMsgIds(i.next(), forumId, archive);
      }
    }
  }
}
