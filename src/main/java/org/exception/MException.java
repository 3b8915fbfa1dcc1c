package org.exception;

/**
 * A failure with a numeric code that callers switch on. Codes set by the client itself: 1110 no
 * network (StorageIntercepter), 20000-29999 the modules' per-operation failures, 40001 a launcher
 * that can't be deleted, and 0 for no code. Any other code came from a server, as the "code" of
 * its JSON reply or as an HTTP status.
 */
public class MException extends Exception
{
  private static final long serialVersionUID = 5312765081694728391L;

  private static final int NO_CODE = 0;

  private final int code;

  public MException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public MException(String message)
  {
    this(NO_CODE, message);
  }

  public int getCode()
  {
    return code;
  }

  /**
   * True for a code that a server sent, false for the client's own codes listed above.
   */
  public boolean isServerException()
  {
    return code != NO_CODE && code != 1110 && code != 40001
        && (code < 20000 || code > 29999);
  }
}
