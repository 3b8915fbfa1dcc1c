/*
 * Named loggers that stamp each message with the current time and a level tag, then print it to
 * standard output (all levels but OUT) and to a per-logger stream and a process-wide stream (all
 * but one-argument DEBUG). getLogger keeps one instance per name in a static table.
 * setGlobalPrintStream installs the stream every logger shares, while setPrintStream attaches one
 * to a single logger. Each write method reformats the time into an instance field before building
 * its line, and synchronization keeps two threads of one logger from using that field and the
 * shared SimpleDateFormat at once. Stream writes end with an extra CRLF, so a blank line follows
 * each entry.
 */
package org.mivetra;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class Logger
{
    /**
     * Shared by every logger; it is null until setGlobalPrintStream is called, and while null the
     * write methods skip it.
     */
    private static PrintStream gps;
    /**
     * One entry per name, added on first request and never removed here.
     */
    private static final Hashtable<String,Logger> loglist=new Hashtable<String,Logger>();
    private static EmpytMyLogger emtpylog=null;

    public static PrintStream getGlobalPrintStream()
    {
        return gps;
    }

    /**
     * Hashtable rejects a null key, so a null className throws NullPointerException.
     */
    public static Logger getLogger(String className)
    {
        // Every call for a name returns the logger registered for that name.
        if (!loglist.containsKey(className))
        {
            loglist.put(className,new Logger(className));
            return loglist.get(className);
        } else 
        {   
            return loglist.get(className);
        }
    }

    /**
     * Each call wraps out in a new PrintStream without automatic line flushing. It replaces the
     * previous stream for all loggers at once, including loggers created earlier.
     */
    public static void setGlobalPrintStream(OutputStream out)
    {
        gps = new PrintStream(out);
    }

    SimpleDateFormat sDateFormat;
    private String date;
    { 
        // Runs once per instance; each write method refreshes date before logging. HH is the
        // 24-hour field.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sDateFormat.format(new Date());
    }

    private String name;
    private PrintStream ps;

    /**
     * Used by the subclass; name and ps stay null, so its lines read "[INFO(null)] ..." and reach
     * only standard output and gps.
     */
    protected Logger()
    {
    }

    private Logger(String name)
    {
        this.name = name;
        // Left unset, so writes follow gps, including a stream set later by setGlobalPrintStream.
        this.ps = null;
    }

    /**
     * Writes to standard output only. For a logger named "Net", DEBUG("up") prints "[DEBUG(Net)]
     * yyyy-MM-dd HH:mm:ss: up" with the time filled in.
     */
    public synchronized void DEBUG(String msg)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[DEBUG("+name+")] "+date+": "+msg);
    }

    /**
     * Uses the shorter tag DBG, unlike one-argument DEBUG. e must be non-null, since
     * printStackTrace runs right after the console line; the trace goes to standard error and is
     * not copied to either stream.
     */
    public synchronized void DEBUG(String msg,Throwable e)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[DBG("+name+")] "+date+": "+msg);
        e.printStackTrace();
        if(this.ps!=null)
        {
            this.ps.println("[DBG("+name+")] "+date+": "+msg+"\r\n");
        }
        // The identity check keeps a line from being written twice when setPrintStream was given
        // the same object as gps.
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[DBG("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    public synchronized void ERROR(String error)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[ERR("+name+")] "+date+": "+error);
        if(this.ps!=null)
        {
            this.ps.println("[ERR("+name+")] "+date+": "+error+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[ERR("+name+")] "+date+": "+error+"\r\n");
        }
    }

    public synchronized void ERROR(String error,Throwable e)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[ERR("+name+")] "+date+": "+error);
        e.printStackTrace();
        if(this.ps!=null)
        {
            this.ps.println("[ERR("+name+")] "+date+": "+error+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[ERR("+name+")] "+date+": "+error+"\r\n");
        }
    }

    public synchronized void FATAL(String msg)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[FATAL("+name+")] "+date+": "+msg);
        if(this.ps!=null)
        {
            this.ps.println("[FATAL("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[FATAL("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    public synchronized void FATAL(String msg, Throwable e)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[FATAL("+name+")] "+date+": "+msg);
        e.printStackTrace();
        if(this.ps!=null)
        {
            this.ps.println("[FATAL("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[FATAL("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    public synchronized void INFO(String msg)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[INFO("+name+")] "+date+": "+msg);
        if(this.ps!=null)
        {
            this.ps.println("[INFO("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[INFO("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    /**
     * The only level with no console line; with both ps and gps null, OUT writes nothing.
     */
    public synchronized void OUT(String msg)
    {
        date = sDateFormat.format(new Date());
        if(this.ps!=null)
        {
            this.ps.println("[OUT("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[OUT("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    public synchronized void WARN(String msg)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[WARN("+name+")] "+date+": "+msg);
        if(this.ps!=null)
        {
            this.ps.println("[WARN("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[WARN("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    public synchronized void WARN(String msg, Throwable e)
    {
        date = sDateFormat.format(new Date());
        System.out.println("[WARN("+name+")] "+date+": "+msg);
        e.printStackTrace();

        if(this.ps!=null)
        {
            this.ps.println("[WARN("+name+")] "+date+": "+msg+"\r\n");
        }
        if(gps!=null&&gps!=this.ps)
        {
            gps.println("[WARN("+name+")] "+date+": "+msg+"\r\n");
        }
    }

    /**
     * Passing null detaches the stream, leaving only gps.
     */
    public void setPrintStream(PrintStream ps)
    {
        this.ps = ps;
    }

    /**
     * Its lowercase methods are separate from Logger's uppercase ones, which it inherits unchanged
     * and which still write. Only setPrintStream is overridden, so no per-logger stream can be
     * attached.
     */
    static class EmpytMyLogger extends Logger
    {
        public void debug(String msg) { }
        public void debug(String msg, Throwable e) { }
        public void error(String error) { }
        public void error(String error, Throwable e) { }
        public void fatal(String error) { }
        public void fatal(String msg, Throwable e) { }
        public void setPrintStream(PrintStream ps) { }
        public void warn(String msg) { }
        public void warn(String msg, Throwable e) { }
    } 
}
