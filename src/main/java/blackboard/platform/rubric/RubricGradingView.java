package blackboard.platform.rubric;

/**
 * Represents the different ways in which Rubric grading can be viewed.
 */
public enum RubricGradingView
{
  //VIEW KEY,    EDITABLE, SHOWALLRUBRICS

  STUDENTONLY("student-only", false, false),
  EDITMODE("edit-mode", true, true),
  READONLY("read-only", false, true);

  String _key;
  boolean _editable = false;
  boolean _showAllRubrics = false;

  RubricGradingView(String key, boolean editable, boolean showAllRubrics)
  {
    _key = key;
    _editable = editable;
    _showAllRubrics = showAllRubrics;
  }

  public String getKey()
  {
    return _key;
  }

  public boolean getEditable()
  {
    return _editable;
  }

  public boolean getShowAllRubrics()
  {
    return _showAllRubrics;
  }

  /**
   * Matching ignores case. A null or unknown key falls back to STUDENTONLY, the view that neither
   * edits nor shows all rubrics.
   */
  public static RubricGradingView getByKey(String key)
  {
    for (RubricGradingView view : values()) {
      if (view.getKey().equalsIgnoreCase(key)) {
        return view;
      }
    }
    //returns student only grading as the default view
    return STUDENTONLY;
  }

}
