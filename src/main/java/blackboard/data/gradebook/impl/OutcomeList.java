/*
 * List type with no members of its own, handing its class to BbList.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.BbList;

public class OutcomeList extends BbList
{

  public OutcomeList()
  {
    super(OutcomeList.class);
  }

}
