package org.command;

import org.exception.MException;

/**
 * What a sent command's listeners get: Success with the method's return value, or Failed with
 * the MException (never null then). The other types are named by callers but not reported.
 */
public class CommandResult
{
  public enum ResultType
  {
    Success, Failed, SUCCESS, FAILED, REJECTED, LOGOUT, Normal, Exception, ExecuteException,
    UnresolvedHost, UnsupportedCommand
  }

  private final ResultType resultType;

  private final Object result;

  private final MException error;

  CommandResult(ResultType resultType, Object result, MException error)
  {
    this.resultType = resultType;
    this.result = result;
    this.error = error;
  }

  public ResultType getResultType()
  {
    return resultType;
  }

  public Object getResult()
  {
    return result;
  }

  public MException getError()
  {
    return error;
  }
}
