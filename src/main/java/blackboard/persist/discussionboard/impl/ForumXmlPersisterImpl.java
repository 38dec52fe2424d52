/*
 * Builds a DOM subtree that describes one forum. A FORUM element holds the forum's id, its
 * conference reference, title and description with format flags, the common dates, optional start
 * and end dates, and a FLAGS block of settings. A MESSAGETHREADS block follows, into which the
 * message XML persister renders each top-level thread. Besides building XML, persist stores back
 * on the forum the conference id that persistMappedId returns. The forum object is therefore
 * changed as a side effect.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumXmlPersister;
import blackboard.persist.discussionboard.MessageXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Forum xml persister implementation
 */
public class ForumXmlPersisterImpl extends BaseXmlPersister implements ForumXmlPersister, ForumXmlDef
{

  /**
   * Children are built in a fixed order: id, conference, title, description, dates, flags, then
   * threads. Callers receive only the FORUM element that this method returns.
   */
  public Element persist(Forum obj, Document doc)
      throws ValidationException, PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "FORUM", null);

    persistId(obj, rootElement);

    Element confElement = XmlUtil.buildChildElement(doc, rootElement, "CONFERENCEID", null);
    // The id returned by persistMappedId replaces the forum's own conference id. Calling persist
    // changes the object as well as the XML.
    obj.setConferenceId(persistMappedId(obj.getConferenceId(), confElement, "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());

    Element descElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
    // The forum must have a description. getDescription() is dereferenced three times here with no
    // null check.
    XmlUtil.buildChildElement(doc, descElement, "TEXT", obj.getDescription().getText());
    Element descFlagsElement = XmlUtil.buildChildElement(doc, descElement, "FLAGS",null);
    // The description's format type becomes two indicator flags, ISHTML and ISNEWLINELITERAL,
    // produced by DbFormattedTextMapping's type-to-indicator helpers. String.valueOf writes each
    // result as text.
    XmlUtil.buildChildValueElement(doc, descFlagsElement, "ISHTML",
        String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getDescription().getType())));
    XmlUtil.buildChildValueElement(doc, descFlagsElement, "ISNEWLINELITERAL",
        String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getDescription().getType())));

    persistDates(obj, doc, rootElement);

    Calendar startDate = obj.getStartDate();
    Calendar endDate = obj.getEndDate();
    // The start and end dates are optional. A null date produces no element at all rather than an
    // empty one, so an absent STARTDATE or ENDDATE means the date is unset.
    if (startDate != null)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "STARTDATE", XmlUtil.formatDate(startDate));
    }
    if (endDate != null)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "ENDDATE", XmlUtil.formatDate(endDate));
    }

    // ISAVAILABLE comes from the forum itself, and every other flag comes from its
    // ForumProperties, which must be non-null. Each value is written through String.valueOf, so a
    // boolean setting appears as "true" or "false".
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS",null);
    ForumProperties fp = obj.getProperties();
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWAUTHORREMOVE", String.valueOf(fp.getAllowDelete()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWFILEATTACHMENTS", String.valueOf(fp.getAllowAttachment()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWANONYMOUSPOSTINGS", String.valueOf(fp.getAllowAnonymous()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWNEWTHREADS", String.valueOf(fp.getAllowCreate()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWAUTHOREDIT", String.valueOf(fp.getAllowEdit()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWFORUMGRADING", String.valueOf(fp.getAllowForumGrading()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWMEMBERRATE", String.valueOf(fp.getAllowMemberRate()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWSUBSCRIBETHREAD", String.valueOf(fp.getAllowThreadSubscribe()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "INCLUDEMESSAGESUBSCRIPTION", String.valueOf(fp.getIncludeMessageInSubscription()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWSUBSCRIBEFORUM", String.valueOf(fp.getAllowForumSubscribe()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWTHREADGRADING", String.valueOf(fp.getAllowThreadGrading()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWMESSAGETAGGING", String.valueOf(fp.getAllowMessageTagging()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWQUOTE", String.valueOf(fp.getAllowQuote()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ENFORCEMODERATION", String.valueOf(fp.getEnforceModeration()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWDELETETREE", String.valueOf(fp.getAllowDeleteTree()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "FORUMGRADEHANDLE", String.valueOf(fp.getForumGradeLineitemPk()));

    // Persist the top level threads of the forum
    Element mainThreadsElement = XmlUtil.buildChildElement(doc, rootElement, "MESSAGETHREADS", null);
    // The MESSAGETHREADS element is created before this check, so a forum with a null or empty
    // thread list still gets an empty MESSAGETHREADS element.
    List<Message> topThreads = (List<Message>)obj.getTopLevelThreads();
    if (topThreads != null && topThreads.size() > 0)
    {
      Message msg = null;
      Iterator<Message> i = topThreads.iterator();
      // The message persister is looked up by name only when there is at least one thread to
      // write.
      MessageXmlPersister mPersister =
                  (MessageXmlPersister)getPersister("MessageXmlPersister");
      while (i.hasNext())
      {
        msg = (Message)i.next();
        // Each thread's element is appended under MESSAGETHREADS in the order the list yields
        // them.
        mainThreadsElement.appendChild(mPersister.persist(msg, doc));
      }
    }
    return rootElement;
  }
}
