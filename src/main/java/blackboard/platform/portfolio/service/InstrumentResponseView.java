/*
 * Holds one row of the instrument response listing, filled by InstrumentResponseQuery.processRow.
 * It carries the response id, the work context title, the template's title and description, and
 * either portfolio or evidence area ids according to the instrument type. The four
 * started/not-started checks combine the type with whether the user's portfolio or evidence area
 * id is set. Exactly one of them is true once a type is set, and none while the type is null.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;

public class InstrumentResponseView
{
  
  private Id _responseId;
  private String _instrumentTitle;
  private String _instrumentDescription;
  private Id _ePortfolioTemplateId;
  private Id _evidenceAreaTemplateId;
  private Id _portfolioId;
  private Id _evidenceAreaId;
  /**
   * Decides which id fields are meaningful and which label is returned. It is null until
   * setInstrumentType is called.
   */
  private InstrumentType _instrumentType;
  private String _workContextTitle;
  
  public enum InstrumentType
  {
    EPORTFOLIO,
    EVIDENCE_AREA
  }
  
  /**
   * Started means the query found a root portfolio for this response; a null id means none exists
   * yet.
   */
  public boolean isEPortfolioStarted()
  {
    return _instrumentType == InstrumentType.EPORTFOLIO && _portfolioId != null;
  }
  
  public boolean isEPortfolioNotStarted()
  {
    return _instrumentType == InstrumentType.EPORTFOLIO && _portfolioId == null;
  }
  
  public boolean isEvidenceAreaStarted()
  {
    return _instrumentType == InstrumentType.EVIDENCE_AREA && _evidenceAreaId != null;
  }
  
  public boolean isEvidenceAreaNotStarted()
  {
    return _instrumentType == InstrumentType.EVIDENCE_AREA && _evidenceAreaId == null;
  }
  
  /**
   * Returns an empty string while the instrument type is unset.
   */
  public String getInstrumentTypeLabel()
  {
    if (_instrumentType == InstrumentType.EPORTFOLIO) return EPortfolioInstrumentType.getInstrumentType().getLabel();
    else if (_instrumentType == InstrumentType.EVIDENCE_AREA) return new EvidenceAreaInstrumentType().getLabel();
    else return "";
  }
  
  public Id getEPortfolioTemplateId()
  {
    return _ePortfolioTemplateId;
  }

  public void setEPortfolioTemplateId(Id portfolioTemplateId)
  {
    _ePortfolioTemplateId = portfolioTemplateId;
  }

  public Id getEvidenceAreaId()
  {
    return _evidenceAreaId;
  }

  public void setEvidenceAreaId(Id evidenceAreaId)
  {
    _evidenceAreaId = evidenceAreaId;
  }

  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }

  public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
  {
    _evidenceAreaTemplateId = evidenceAreaTemplateId;
  }

  public String getInstrumentDescription()
  {
    return _instrumentDescription;
  }

  public void setInstrumentDescription(String instrumentDescription)
  {
    _instrumentDescription = instrumentDescription;
  }

  public String getInstrumentTitle()
  {
    return _instrumentTitle;
  }

  public void setInstrumentTitle(String instrumentTitle)
  {
    _instrumentTitle = instrumentTitle;
  }

  public InstrumentType getInstrumentType()
  {
    return _instrumentType;
  }

  public void setInstrumentType(InstrumentType instrumentType)
  {
    _instrumentType = instrumentType;
  }


  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  public void setPortfolioId(Id portfolioId)
  {
    _portfolioId = portfolioId;
  }

  public Id getResponseId()
  {
    return _responseId;
  }

  public void setResponseId(Id responseId)
  {
    _responseId = responseId;
  }

  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }

  public void setWorkContextTitle(String contextTitle)
  {
    _workContextTitle = contextTitle;
  }

}
