package org.command;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.exception.MException;
import org.mivetra.Logger;
import org.module.IModule;

/**
 * Runs commands addressed "/lornevo/IXModule/method" (the first part may also be "acucom"). The
 * module is the interface IXModule in one of MODULE_PACKAGES, an IModule, served by the class
 * impl.XModuleImpl beside it, created on first use and kept (until resetModules). The method is
 * the interface method of that name whose parameters take the arguments in order (null for any
 * object parameter).
 * With an intercepter set, the call goes through intercepter.invoke(module, method, args), the
 * module being the implementation itself; otherwise straight to it.
 */
public class CommandCenter
{
  private static final Logger logger = Logger.getLogger("CommandCenter");

  private static final String[] MODULE_PACKAGES = { "com.lornevo.modules.net",
      "com.lornevo.modules.storage" };

  private static CommandCenter instance;

  private final Map<String, Object> modules = new HashMap<String, Object>();

  private final Map<String, Class<?>> moduleTypes = new HashMap<String, Class<?>>();

  /** Sent and not yet reported, so cancelCommand can reach them. */
  private final List<Command> pending = new ArrayList<Command>();

  private final ExecutorService executor = Executors.newFixedThreadPool(10, r -> {
    Thread thread = new Thread(r, "CommandCenter");
    thread.setDaemon(true);
    return thread;
  });

  private volatile InvocationHandler intercepter;

  public static synchronized CommandCenter getInstance()
  {
    if (instance == null)
      instance = new CommandCenter();
    return instance;
  }

  /**
   * Sends a command and forgets it; a failure is only logged.
   */
  public static void callCommandAsync(String address, Object... args)
  {
    Command command = Command.create(address, args);
    command.addOnCommandResultListener(result -> {
      if (result.getResultType() == CommandResult.ResultType.Failed)
        logger.ERROR(address + " failed: " + result.getError().getMessage());
    });
    try
    {
      getInstance().sendCommand(command);
    }
    catch (MException e)
    {
      logger.ERROR(address + " failed: " + e.getMessage());
    }
  }

  public InvocationHandler getIntercepter()
  {
    return intercepter;
  }

  public void setIntercepter(InvocationHandler intercepter)
  {
    this.intercepter = intercepter;
  }

  /**
   * Runs the command on a worker thread and reports to its listeners on that thread: Success
   * with the return value, or Failed with the MException. Throws at once if the address names no
   * module or method.
   */
  public void sendCommand(final Command command) throws MException
  {
    String[] parts = split(command.getAddress());
    Class<?> type = getModuleType(parts[2]);
    final Method method = findMethod(type, parts[3], command.getArgs());
    final Object module = getModule(type);
    synchronized (pending)
    {
      pending.add(command);
    }
    executor.execute(() -> {
      CommandResult result = null;
      try
      {
        if (!command.cancelled)
          result = new CommandResult(CommandResult.ResultType.Success,
              invoke(module, method, command.getArgs()), null);
      }
      catch (MException e)
      {
        result = new CommandResult(CommandResult.ResultType.Failed, null, e);
      }
      finally
      {
        synchronized (pending)
        {
          pending.remove(command);
        }
      }
      // A command cancelled while it ran is not reported either.
      if (result == null || command.cancelled)
        return;
      try
      {
        command.notifyResult(result);
      }
      catch (Throwable e)
      {
        logger.ERROR("listener of " + command.getAddress() + " failed", e);
      }
    });
  }

  /**
   * Runs the command on the calling thread and returns the method's value.
   */
  public Object executeCommand(String address, Object... args) throws MException
  {
    Object[] arguments = Command.toArgs(args);
    String[] parts = split(address);
    Class<?> type = getModuleType(parts[2]);
    Method method = findMethod(type, parts[3], arguments);
    return invoke(getModule(type), method, arguments);
  }

  /**
   * Cancels the sent commands whose address matches the regular expression: those still waiting
   * don't run, and none of them is reported.
   */
  public void cancelCommand(String regex)
  {
    synchronized (pending)
    {
      for (Command command : pending)
      {
        if (command.getAddress().matches(regex))
          command.cancelled = true;
      }
    }
  }

  private Object invoke(Object module, Method method, Object[] args) throws MException
  {
    Throwable failure;
    try
    {
      if (intercepter != null)
        return intercepter.invoke(module, method, args);
      return method.invoke(module, args);
    }
    catch (InvocationTargetException e)
    {
      failure = e.getCause();
    }
    catch (Throwable e)
    {
      failure = e;
    }
    if (failure instanceof MException)
      throw (MException) failure;
    logger.ERROR("command method " + method.getName() + " failed", failure);
    MException error = new MException(failure.getMessage() != null ? failure.getMessage()
        : failure.toString());
    error.initCause(failure);
    throw error;
  }

  private static String[] split(String address) throws MException
  {
    // "/lornevo/IXModule/method" splits into "", "lornevo", "IXModule", "method".
    String[] parts = address == null ? new String[0] : address.split("/");
    if (parts.length != 4)
      throw new MException("Bad command address " + address);
    return parts;
  }

  /**
   * There are no overloads in the modules, so argument types only need to fit: null for an
   * object parameter, and any non-null value for a primitive one (Method.invoke unboxes it).
   */
  private static Method findMethod(Class<?> type, String name, Object[] args) throws MException
  {
    for (Method method : type.getMethods())
    {
      Class<?>[] types = method.getParameterTypes();
      if (!method.getName().equals(name) || types.length != args.length)
        continue;
      boolean fits = true;
      for (int i = 0; i < types.length && fits; i++)
        fits = args[i] == null ? !types[i].isPrimitive()
            : types[i].isPrimitive() || types[i].isInstance(args[i]);
      if (fits)
        return method;
    }
    throw new MException("No method " + name + " for " + args.length + " arguments in "
        + type.getName());
  }

  /**
   * Drops the module implementations made so far; the next command makes its module again. The
   * modules read the chat server's address when they are made, so the login calls this once the
   * address is known.
   */
  public synchronized void resetModules()
  {
    modules.clear();
  }

  private synchronized Class<?> getModuleType(String name) throws MException
  {
    Class<?> type = moduleTypes.get(name);
    if (type != null)
      return type;
    for (String pkg : MODULE_PACKAGES)
    {
      try
      {
        type = Class.forName(pkg + "." + name);
      }
      catch (ClassNotFoundException e)
      {
        continue;
      }
      if (type.isInterface() && IModule.class.isAssignableFrom(type))
      {
        moduleTypes.put(name, type);
        return type;
      }
    }
    throw new MException("Unknown module " + name);
  }

  private synchronized Object getModule(Class<?> type) throws MException
  {
    Object module = modules.get(type.getName());
    if (module != null)
      return module;
    // IXModule in package p is served by p.impl.XModuleImpl.
    String implName = type.getPackage().getName() + ".impl." + type.getSimpleName().substring(1)
        + "Impl";
    try
    {
      module = Class.forName(implName).getDeclaredConstructor().newInstance();
    }
    catch (Throwable e)
    {
      logger.ERROR("cannot create " + implName, e);
      throw new MException("No implementation " + implName + " of module " + type.getName());
    }
    modules.put(type.getName(), module);
    return module;
  }
}
