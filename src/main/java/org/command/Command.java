package org.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A call addressed "/lornevo/IXModule/method" (or "/acucom/...") with its arguments in the order of
 * the method's parameters. CommandCenter.sendCommand runs it and reports to its listeners.
 */
public class Command
{
  public interface OnCommandResultListener
  {
    public void onCommandResult(CommandResult result);
  }

  private final String address;

  private final Object[] args;

  private final List<OnCommandResultListener> listeners = new CopyOnWriteArrayList<OnCommandResultListener>();

  /**
   * Set by CommandCenter.cancelCommand; a cancelled command is not run, or not reported.
   */
  volatile boolean cancelled;

  private Command(String address, Object[] args)
  {
    this.address = address;
    this.args = args;
  }

  /**
   * A typed array passed as the only argument (e.g. an EntityData[]) is one argument, as the
   * module method takes it, not the list of arguments.
   */
  public static Command create(String address, Object... args)
  {
    return new Command(address, toArgs(args));
  }

  static Object[] toArgs(Object[] args)
  {
    if (args == null)
      return new Object[] { null };
    if (args.getClass() != Object[].class)
      return new Object[] { args };
    return args;
  }

  public void addOnCommandResultListener(OnCommandResultListener listener)
  {
    listeners.add(listener);
  }

  String getAddress()
  {
    return address;
  }

  Object[] getArgs()
  {
    return args;
  }

  void notifyResult(CommandResult result)
  {
    for (OnCommandResultListener listener : listeners)
      listener.onCommandResult(result);
  }
}
