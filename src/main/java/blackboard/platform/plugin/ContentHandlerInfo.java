package blackboard.platform.plugin;

/**
 * An enumeration of all available handles of content handler in Blackboard
 * LMS
 * 
 */
public enum ContentHandlerInfo
{
	Assignment("resource/x-bb-assignment"),
	Audio("resource/x-bb-audio"),
	BasicLTI("resource/x-bb-blti-link"),
	BlankPage("resource/x-bb-blankpage"),
  Blog("resource/x-bb-bloglink"),
  Chat("resource/x-bb-chatlink"),
  ContentFile("resource/x-bb-file"),
  CourseLink("resource/x-bb-courselink"),
  DiscussionBoard("resource/x-bb-forumlink"),
  ExternalLink("resource/x-bb-externallink"),
  Folder("resource/x-bb-folder"),
  Groups("resource/x-bb-grouplink"),
  Image("resource/x-bb-image"),
  IMS("resource/x-plugin-ims"),
  Item("resource/x-bb-document"),
  Journal("resource/x-bb-journallink"),
  LearningUnit("resource/x-bb-lesson"),
  LessonPlan("resource/x-bb-lesson-plan"),
  ModulePage("resource/x-bb-module-page"),
  NLN("resource/x-plugin-nln"),
  RusticiScorm("resource/x-plugin-scormengine"),
  SafeAssign("resource/x-mdb-assignment"),
  ScholarBookmark("resource/x-plugin-scholarbookmark"),
  ScholarStream("resource/x-plugin-scholarstream"),
  Scorm("resource/x-plugin-scorm"),
  SelfAndPeerAssessment("resource/x-bbpi-selfpeer-type1"),
  Survey("resource/x-bb-asmt-survey-link"),
  Syllabus("resource/x-bb-syllabus"),
  Test("resource/x-bb-asmt-test-link"),
  Tools("resource/x-bb-toollink"),
  UltraAssignment("resource/x-bb-ultra-assignment"),
  /**
   * Unknown's handle is empty, so it is never the match for a real handle; fromExternalHandle also
   * returns it when nothing matches.
   */
  Unknown(""),
  Video("resource/x-bb-video"),
  Wiki("resource/x-bb-wiki"),
  VirtualClassroom("resource/x-bb-vclink")
  ;
	
	private String _handle;

	private ContentHandlerInfo(String handle)
	{
		_handle = handle;
	}
	
	public String getHandle()
	{
	  return _handle;
	}
	
	/**
	 * Convert a content handler handle to a known content handler info.
	 * Returns ContentHandlerInfo.Unknown if not known.
	 * @param handle the content handler handle
	 * @return the matching content handler info
	 */
	public static ContentHandlerInfo fromExternalHandle(String handle)
	{
	  // Linear scan in declaration order and the first equal handle wins, so handles must stay
	  // distinct or later constants become unreachable. A null handle equals nothing and yields
	  // Unknown.
	  for(ContentHandlerInfo info : values())
	  {
	    if(info.getHandle().equals(handle))
	    {
	      return info;
	    }
	  }
	  
	  return Unknown;
	}
}
