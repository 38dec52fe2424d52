package blackboard.persist.impl.external;

import blackboard.db.DbType;
import blackboard.db.DbTypeFunctions;
import blackboard.db.SQLFunction;
import blackboard.persist.impl.Query;
import blackboard.util.ExceptionUtil;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The class provides helper methods for {@link DbType} specific method implementations.
 * <b>This class is to be used only internally and for external data type maining</b>
 */
public final class SQLFunctionHelper {
  /**
   * The parentheses and the single quote drive argument splitting. The quote is also doubled when
   * an error message is placed inside SQL.
   */
  private static final char LEFT_PAREN = '(';
  private static final char RIGHT_PAREN = ')';
  private static final char QUOTE = '\'';
  private static final String FUNCTION_ERROR = "_function_error";
  /**
   * Guava's Preconditions substitutes only %s placeholders, so each placeholder here must stay %s.
   * They are filled with the whole argument string, then the left count, then the right count.
   */
  private static final String NON_MATCHING_ERROR = "Non matching parentheses for function arguments '%s'. Left: %s Right: %s";
  /**
   * Set once from the query's database, so a helper always renders for the one database type it
   * was built with.
   */
  private final DbType _type;

  /**
   * constructor
   *
   * @param query query in question
   */
  public SQLFunctionHelper(Query query) {
    Preconditions.checkNotNull(query);
    _type = query.getBbDatabase().getType();
  }

  /**
   * Renders a system function
   *
   * @param functionName function name
   * @param args comma delimited arguments
   * @return rendered system function
   */
  public String renderSystem(String functionName, String args) {
    // The arguments are split before renderFunction's try block, so unbalanced parentheses or null
    // args reach the caller as an exception instead of becoming the error marker.
    return renderFunction(functionName, FunctionType.SYSTEM, false, splitFunctionArguments(args));
  }

  /**
   * Renders a user defined function
   *
   * @param functionName function name
   * @param args comma delimited arguments
   * @return rendered user defined function
   */
  public String renderUser(String functionName, String args) {
    return renderUser(functionName, false, args);
  }

  /**
   * Renders a user defined function
   *
   * @param functionName function name
   * @param omitParentheses omit parentheses? Requires zero args.
   * @param args comma delimited arguments.
   * @return Rendered user defined function
   */
  public String renderUser(String functionName, boolean omitParentheses, String args) {
    return renderFunction(functionName, FunctionType.USER, omitParentheses, splitFunctionArguments(args));
  }

  /**
   * Renders either a system or user defined function
   *
   * @param functionName function name
   * @param functionType {@link FunctionType}
   * @param omitParentheses omitParentheses?
   * @param args an array of pre-rendered strings
   * @return rendered function
   */
  private String renderFunction(String functionName, FunctionType functionType, boolean omitParentheses,
      String... args) {
    // This is the fallback output if rendering fails: the trimmed name plus the error suffix,
    // later given the message as a quoted argument. For example, nvl becomes
    // nvl_function_error('...').
    String renderedFunction = functionName.trim() + FUNCTION_ERROR;
    try {
      Preconditions.checkNotNull(functionName);
      Preconditions.checkNotNull(functionType);
      Preconditions.checkNotNull(args);
      switch (functionType) {
        case SYSTEM:
          renderedFunction = renderSystemFunction(functionName, args);
          break;
        case USER:
          renderedFunction = renderUserFunction(functionName, omitParentheses, args);
          break;
        default:
          throw new UnsupportedOperationException("Unimplemented function type " + functionType);
      }
    } catch (Throwable t) {
      // Catching Throwable also catches ThreadDeath, so it is handed to checkForThreadDeath before
      // the failure is turned into text.
      ExceptionUtil.checkForThreadDeath(t);
      // Single quotes in the message are doubled so it stays inside one SQL string literal. For
      // example, can't becomes 'can''t'.
      renderedFunction = String.format("%s('%s')", renderedFunction, String.valueOf(t.getMessage()).replace(QUOTE + "",
          QUOTE + "" + "" + QUOTE));
    }

    return renderedFunction;
  }

  /**
   * Renders a system function
   *
   * @param functionName function name
   * @param args array of pre-rendered strings
   * @return rendered function
   */
  private String renderSystemFunction(String functionName, String... args) {
    SQLFunction function = _type.getFunctions().getFunction(functionName);
    // The cast passes the String[] as the varargs array itself, so there is one element per
    // argument rather than one element holding the whole array.
    return function.render((Object[]) args);
  }

  /**
   * Renders a user function
   *
   * @param functionName function name
   * @param omitParentheses omit parentheses?
   * @param args array of pre-rendered strings
   * @return rendered function
   */
  private String renderUserFunction(String functionName, boolean omitParentheses, String... args) {
    // An empty args string splits into zero elements, so it may omit parentheses. A blank string
    // such as " " splits into one empty element and is rejected here.
    Preconditions.checkArgument((args.length <= 0 || omitParentheses == false),
        "Cannot omit parentheses when there are parameters");
    DbTypeFunctions typeFunctions = _type.getFunctions();
    // Some database types need user functions qualified by schema, which renders as schema.fn(a,
    // b). Without parentheses it renders as schema.fn.
    String renderedFunctionName = typeFunctions.requiresSchemaNameForUserFunctions() ?
        String.format("%s.%s", typeFunctions.getSchemaNameForUserFunctions(), functionName) : functionName;
    return omitParentheses ? renderedFunctionName :
        String.format("%s(%s)", renderedFunctionName, Joiner.on(", ").join(args));
  }

  /**
   * SystemFunction or UsedDefinedFunction?
   */
  private static enum FunctionType {
    SYSTEM,
    USER
  }

  /**
   * Splits function arguments into  string array
   * <p>
   * <p>e.g.</p>
   * <b>args</b> TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY'))
   * <b>returns</b> ["TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY'))"]
   * <p>
   * <p>e.g.</p>
   * <b>args</b> TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY')), TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY'))
   * <b>returns</b> ["TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY'))","TO_NUMBER(TO_CHAR(auditlog.timestamp, 'YYYY'))"]
   *
   * @param functionArgs function arguments
   * @return array of function arguments
   * @throws IllegalArgumentException if the sum of left and right parentheses do not match
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DefaultPackage", justification = "Default package visibility required for unit test")
  String[] splitFunctionArguments(String functionArgs) {
    // Empty input never enters the loop and returns an empty array.
    Preconditions.checkNotNull(functionArgs);
    List<String> arguments = Lists.newArrayList();
    //tracks parentheses
    int nextStart = 0;
    int leftCount = 0;
    int rightCount = 0;
    boolean insideQuote = false; //commas inside quotes do not split arguments
    // An argument ends at a comma only at depth zero (left count equal to right count) and outside
    // quotes. For example, "f(x, y), 'a,b'" gives ["f(x, y)", "'a,b'"].
    for (int i = 0; i < functionArgs.length(); i++) {
      switch (functionArgs.charAt(i)) {
        case LEFT_PAREN:
          ++leftCount;
          break;
        case RIGHT_PAREN:
          // This is checked at every right parenthesis, so ")(" fails at its first character even
          // though the totals balance.
          ++rightCount;
          //right parentheses can never be more than the count of left parentheses
          Preconditions.checkArgument(leftCount >= rightCount, NON_MATCHING_ERROR, functionArgs,
              leftCount, rightCount);
          break;
        case QUOTE:
          insideQuote = !insideQuote;
          break;
        default:
          //nothing, its a non issue.
      }

      if ((leftCount == rightCount) && (functionArgs.charAt(i) == ',') && !insideQuote) {
        arguments.add(functionArgs.substring(nextStart, i).trim());
        nextStart = i + 1;
      } else if (i == functionArgs.length() - 1) {
        // This branch runs only when the last character is not a splitting comma, so a trailing
        // comma adds no empty element. "a," gives ["a"], while "a,,b" gives ["a", "", "b"].
        arguments.add(functionArgs.substring(nextStart).trim());
      }
    }

    //both counts must equal
    Preconditions.checkArgument((leftCount == rightCount), NON_MATCHING_ERROR, functionArgs,
        leftCount, rightCount);

    return Iterables.toArray(arguments, String.class);
  }
}
