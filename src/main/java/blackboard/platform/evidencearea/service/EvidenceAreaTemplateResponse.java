/*
 * Pairs an evidence area template with a response id. loadDeployedEvidenceAreaChildTemplates
 * returns lists of these pairs. Both fields can be replaced through setters after construction.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaTemplateResponse
{

  private EvidenceAreaTemplate _template;
  private Id _responseId;

  /**
   * The id argument becomes the response id, not the template's id.
   */
  public EvidenceAreaTemplateResponse(EvidenceAreaTemplate eaTemplate, Id id)
  {
    _template = eaTemplate;
    _responseId = id;
  }

  public EvidenceAreaTemplate getTemplate()
  {
    return _template;
  }

  public void setTemplate(EvidenceAreaTemplate template)
  {
    this._template = template;
  }

  public Id getResponseId()
  {
    return _responseId;
  }

  public void setResponseId(Id responseId)
  {
    this._responseId = responseId;
  }

}
