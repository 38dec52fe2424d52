/*
 * Models a course syllabus to be rendered in one of several styles. It holds a title, three titled
 * text sections (description, learning objectives, required materials), colour and background
 * settings, and a set of lessons. Lessons are kept in a map keyed by each lesson's position
 * string, in insertion order. getLessonList, setLessonList, addLesson, removeLesson and getLesson
 * all read or change that one map. setBackground also clears either the pattern design or the
 * background colour, depending on the value it is given.
 */
package blackboard.data.syllabus;

import blackboard.base.FormattedText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain holder; apart from the lesson map and setBackground, each setter only stores its value.
 */
public class CourseSyllabus {
	/**
	 * Syllabus Style Types
	 */
	public enum Style { 
		Paper("paper"), 
		Modern("modern"),
		DocumentImage("documentImage"),
		Contemporary("contemporary"),
		Classic("classic"),
		None("none");
		
		public static final Style DEFAULT = DocumentImage;
		
		private String _xslFilename;
		
		private Style(String xslFilename)
		{
			_xslFilename = xslFilename;
		}
		
		/**
		 * Returns the external name given in the constant's declaration, for example
		 * "documentImage" for DocumentImage.
		 */
		public String toExternalString()
		{
			return _xslFilename;
		}
		
		public static Style fromExternalString(String value)
		{
			for(Style style : Style.values())
			{
				if(style.toExternalString().equals(value))
					return style;
			}
			
			// Reached for an unknown name and also for a null value, since equals never matches
			// null; callers must handle null.
			return null;
		}
	}
	
	
	// Attributes
	private String _strTitle = "";
	/**
	 * LinkedHashMap keeps insertion order, and getLessonList returns lessons in that order.
	 * Putting an existing key replaces the value but keeps its original slot.
	 */
	private Map<String, SyllabusLesson> _lessonMap;
	/**
	 * The three section titles start as null, unlike the other String fields, which start empty.
	 */
	private String _descriptionTitle;
	private FormattedText _description = new FormattedText();
	private String _learningObjectivesTitle;
	private FormattedText _learningObjectives = new FormattedText();
	private String _requiredMaterialsTitle;
	private FormattedText _requiredMaterials = new FormattedText();
	private Style _style = Style.DEFAULT;
	private String _headerColor = "";
	private String _textColor = "";
	private String _frameColor = "";
	private String _background = "";
	private String _backgroundColor = "";
	private String _patternDesign = "";

	public CourseSyllabus()
	{
		_lessonMap = new LinkedHashMap<String, SyllabusLesson>();
	}
	
	public String getNumberOfLessons() 
	{
		// Returned as text, so an empty syllabus gives "0".
		return String.valueOf(_lessonMap.size());
	}

	public String getTitle() {
		return _strTitle;
	}

	public void setTitle(String strTitle) {
		_strTitle = strTitle;
	}
	
	public Style getStyle()
	{
		// Replaces a null style lazily, so setStyle(null) makes the next read return
		// Style.DEFAULT.
		if(null == _style)
			_style = Style.DEFAULT;
		
		return _style;
	}
	
	public void setStyle(Style style)
	{
		_style = style;
	}

	public FormattedText getDescription() {
		return _description;
	}

	public void setDescription(FormattedText strDescription) {
		_description = strDescription;
	}

	public FormattedText getLearningObjectives()
	{
		return _learningObjectives;
	}

	public void setLearningObjectives(FormattedText strLearningObjectives)
	{
		_learningObjectives = strLearningObjectives;
	}

	public FormattedText getRequiredMaterials()
	{
		return _requiredMaterials;
	}

	public void setRequiredMaterials(FormattedText strRequiredMaterials)
	{
		_requiredMaterials = strRequiredMaterials;
	}

	public List<SyllabusLesson> getLessonList() 
	{
		// Builds a new list on each call; adding to or removing from it leaves the map unchanged,
		// though the lesson objects are the same ones.
		return new ArrayList<SyllabusLesson>(_lessonMap.values());
	}	

	public void setLessonList(List<SyllabusLesson> lessonList) 
	{
		// Discards all existing lessons and uses each lesson's position as its key without
		// renumbering. When two lessons share a position, the later one replaces the earlier. A
		// null list throws NullPointerException.
		_lessonMap = new LinkedHashMap<String, SyllabusLesson>();
		
		for(Iterator<SyllabusLesson> iter = lessonList.iterator(); iter.hasNext();)
		{
			SyllabusLesson lesson = iter.next();
			_lessonMap.put(lesson.getPosition(), lesson);
		}
	}
	
	/**
	 * Remove a lesson from the course syllabus
	 * 
	 * @param position Position key for the lesson in the map
	 */
	public void removeLesson(String position)
	{
		// Remaining keys are not renumbered: removing "1" from "0","1","2" leaves "0" and "2".
		_lessonMap.remove(position);
	}
	
	/**
	 * Add a lesson to the course syllabus
	 * 
	 * @param lesson Lesson to add
	 */
	public void addLesson(SyllabusLesson lesson)
	{
		// adjust position if needed
		if(!_lessonMap.containsKey(lesson.getPosition()))
		{
			int next = _lessonMap.size();
			while(_lessonMap.containsKey(String.valueOf(next)))
				next++;
			// Changes the caller's lesson object itself, so after the call its getPosition returns
			// the assigned key.
			lesson.setPosition(String.valueOf(next));
		}
		// A lesson whose position is already a key replaces that entry. Otherwise it gets the
		// current size as its position: with lessons "0" and "1" present it becomes "2". After a
		// removal, if that key already exists, the next unused number is taken instead.
		_lessonMap.put(lesson.getPosition(), lesson);
	}
	
	/**
	 * Get a lesson from the course syllabus
	 * 
	 * @param 	position Position key to retrieve
	 * @return	lesson SyllabusLesson from that position
	 */
	public SyllabusLesson getLesson(String position)
	{
		// Returns null when no lesson has that position.
		return _lessonMap.get(position);
	}
	
	public String getPatternDesign() {
		return _patternDesign;
	}

	public void setPatternDesign(String val) {
		_patternDesign = val;
	}

	public String getHeaderColor() {
		return _headerColor;
	}

	public void setHeaderColor(String val) {
		_headerColor = val;
	}
	
	public String getTextColor() {
		return _textColor;
	}

	public void setTextColor(String val) {
		_textColor = val;
	}
	
	public String getBackgroundColor(){
		return _backgroundColor;
	}

	public void setBackgroundColor(String val){
		_backgroundColor = val;
	}

	public String getBackground() {
		return _background;
	}

	public void setBackground(String val) {
		// "bgColor" clears the pattern and "bgPattern" clears the colour, so only the setting that
		// matches the chosen background stays. Any other value clears neither.
		if ("bgColor".equals(val)) {
			_patternDesign = "";
		} else if ("bgPattern".equals(val)) {
			_backgroundColor = "";
		}
		_background = val;
	}

	public String getFrameColor() {
		return _frameColor;
	}

	public void setFrameColor(String val) {
		_frameColor = val;
	}

	public String getDescriptionTitle() {
		return _descriptionTitle;
	}

	public void setDescriptionTitle(String descriptionTitle) {
		_descriptionTitle = descriptionTitle;
	}
	
	public String getLearningObjectivesTitle() {
		return _learningObjectivesTitle;
	}

	public void setLearningObjectivesTitle(String learningObjectivesTitle) {
		_learningObjectivesTitle = learningObjectivesTitle;
	}
	
	public String getRequiredMaterialsTitle() {
		return _requiredMaterialsTitle;
	}

	public void setRequiredMaterialsTitle(String requiredMaterialTitle) {
		_requiredMaterialsTitle = requiredMaterialTitle;
	}
}
