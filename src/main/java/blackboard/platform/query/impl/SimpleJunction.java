/*
 * Joins a list of criteria into one parenthesized SQL expression, with the given operator string
 * placed between them. Parameters are bound in the same list order used to build the SQL, so
 * placeholders and bind positions stay in step.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.Junction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SimpleJunction implements Junction
{
  private String _op;
  private List<Criterion> _list = new LinkedList<Criterion>();

  public SimpleJunction(String op)
  {
    _op = op;
  }

  public SimpleJunction(String op, Criterion ... others)
  {
    this(op);
    _list.addAll(Arrays.asList(others));
  }

  public Junction add(Criterion c)
  {
    _list.add(c);
    return this;
  }

  public String generateSql(Criteria criteria)
  {
    StringBuffer buf = new StringBuffer();
    buf.append('(');
    boolean firstCriterion = true;
    for (Criterion c : _list)
    {
      // The operator appears only between criteria: with op AND and criteria A and B the result is
      // "(A AND B)", and an empty list gives "()".
      if (!firstCriterion)
        buf.append(' ').append(_op).append(' ');
      buf.append(c.generateSql(criteria));
      firstCriterion = false;
    }
    buf.append(')');
    return buf.toString();
  }

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
    throws SQLException
  {
    // The shared index must advance in the same order as generateSql emits placeholders, or values
    // would land on the wrong parameters.
    for (Criterion c : _list)
      c.bind(stmt, index, criteria);
  }

  public boolean isEmpty()
  {
    return _list.isEmpty();
  }
}
