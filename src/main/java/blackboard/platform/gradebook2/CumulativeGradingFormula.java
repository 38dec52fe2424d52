package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.cumulative.CumulativeGrading;
import blackboard.platform.gradebook2.cumulative.JSONFormulaParser;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Stores the formula for a cumulative grading item.
 *
 */
@Table("gradebook_formula")
public class CumulativeGradingFormula extends AbstractIdentifiable 
{
  /**
   * Static reference to the data type for this object.
   */
  public static final DataType DATA_TYPE = new DataType(CumulativeGradingFormula.class);

  /**
   * The formula from the database.
   **/
  @Column(value = "jsonFormula", lob = true, multiByte = true)
  private String _jsonFormula;

  /**
   * The formula object
   */
  private JSONObject _jsonFormulaObject;

  /**
   * Reference back to the gradable item that this formula is based upon
   **/
  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id _itemId;

  /**
   * The object, optimistic locking version
   */
  @Column("version")
  @UpdateUse(Use.None)
  private RowVersion _version;

  /**
   * Parsed formula, cached on the first getFormula call and never cleared, so later setJsonFormula
   * or setAliases calls do not change what getFormula returns.
   */
  private CumulativeGrading _cumulativeGrading;
  /**
   * Passed to the parser on every parse; starts empty, so a formula parsed without setAliases gets
   * an empty map.
   */
  private Map<String, Id> _aliases = new HashMap<String, Id>();

  public Id getItemId()
  {
    return _itemId;
  }

  public void setItemId(Id inItemId)
  {
    _itemId = inItemId;
  }

  public String getJsonFormula()
  {
    return _jsonFormula;
  }

  public void setJsonFormula(String inJson)
  {
    _jsonFormula = inJson;
  }

  /**
   * Keeps the object so getFormula can parse it without re-reading the string; a null argument
   * throws at toString.
   */
  public void setJsonFormula(JSONObject inJson)
  {
    _jsonFormulaObject = inJson;
    _jsonFormula = inJson.toString();
  }

  /**
   * Returns the parsed cumulative grading formula object
   * @return The parsed formula, cached after the first call.
   */
  public CumulativeGrading getFormula()
  {
    if (_cumulativeGrading != null) return _cumulativeGrading;
    
    JSONFormulaParser parser = new JSONFormulaParser();
    // Whenever the object is present it takes precedence over the stored string.
    if (_jsonFormulaObject != null) {
      _cumulativeGrading = parser.parse(_jsonFormulaObject, _aliases);
    }
    else
    {
        _cumulativeGrading = parser.parse(_jsonFormula, _aliases);
    }
    return _cumulativeGrading;
  }

  public Map<String, Id> getAliases()
  {
    return _aliases;
  }

  public void setAliases(Map<String, Id> aliases)
  {
    _aliases = aliases;
  }

  public RowVersion getVersion()
  {
    return _version;
  }

  public void setVersion(RowVersion version)
  {
    _version = version;
  }

}
