/*
 * Formats log text, optionally prefixed and timestamped, forwards it to an optional listener, and
 * queues it in a shared Vector that a background worker thread drains. The worker kind is fixed by
 * mode on the first queued message: 2 buffered, 4 console, 5 sink, any other value file; mode 3
 * never queues. The messages Vector serves as both lock and handoff: appends and flush synchronize
 * on it, and each append notifies waiters. Directory, size, backup and sink settings must be set
 * before the first queued message, because the worker is built once with the values current then.
 */
package RenvaLin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

class MessageLogger
{

  /**
   * Starts with an empty queue and no filters; the worker and its thread are created lazily by the
   * first queued message.
   */
  public MessageLogger(String name, String prefix, int type)
  {
    messages = new Vector();
    this.logName = name;
    this.source = prefix;
    this.filters = new String[0];
    maxFileSize = 0;
    nesting = 0;
    worker = null;
    thread = null;
    mode = type;
  }

  public int incrementNesting()
  {
    return ++nesting;
  }

  public int decrementNesting()
  {
    return --nesting;
  }

  public void setMaxFileSize(long size)
  {
    this.maxFileSize = size;
  }

  public void setMaxBackups(int count)
  {
    this.maxBackups = count;
  }

  public void setDirectory(String dir)
  {
    this.directory = dir;
  }

  public void setListener(NumberPropertyWriter listener)
  {
    this.listener = listener;
  }

  public void setSink(MessageSink s){
    this.sink = s;
  }

  public String getLogName()
  {
    return logName;
  }

  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  /**
   * Splitting on ';' turns "A;B" into two class names; an empty filter clears the list, which lets
   * matchesFilter accept any class.
   */
  public void setFilters(String filter)
  {
    if (StringUtil.isEmpty(filter))
      this.filters = new String[0];
    else
      this.filters = StringUtil.split(filter, ';');
  }

  public boolean hasSource()
  {
    if (StringUtil.isEmpty(source))
    {
      return false;
    }
    return true;
  }

  /**
   * Always false when source is empty; otherwise true when no filters are set or className is in
   * the list.
   */
  public boolean matchesFilter(String className)
  {
    if (!hasSource())
    {
      return false;
    }

    if (filters.length > 0)
    {
      if (!StringUtil.contains(filters, className))
      {
        return false;
      }
    }

    return true;
  }

  public void joinThread()
  {
    if (thread != null)
    {
      // Spins until the worker thread ends, and returns at once if no thread was ever started.
      while(thread.isAlive()){}
    }
  }

  public void log(int level, String text)
  {
    logMessageArgs(level, text, null, true);
  }

  public void logMessage(int level, String text, String[] args, String thId, String userId, boolean useTimestamp)
  {
    if (text == null) return;

    String msg = text;
    if (args != null && args.length > 0)
    {
      msg = StringUtil.format(text, args);
    }

    StringBuilder sb = new StringBuilder();
    if ( !StringUtil.isEmpty(prefix)) sb.append(prefix);

    if (useTimestamp && null == listener && mode != 4)
    {
      // Add a timestamp to the message.
      String utc = dateFormat.format(new Date());
      int prevPos = 0;

      // track and write out any preceding tab or EOL chars
      for (; prevPos < msg.length(); prevPos++)
      {
        char c = msg.charAt(prevPos);
        if (c == '\r' || c == '\n' || c == '\t')
        {
          sb.append(c);
        }
        else
        {
          break;
        }
      }

      sb.append(utc).append("\t").append(level).append("\t").append(msg.substring(prevPos));
    }
    else
    {
      sb.append(msg);
    }

    if ( listener != null )
    {
      listener.putNumber(sb.toString(),level);
    }

    // queue the message unless in mode 3
    if (mode != 3)
    {
      if (messages.size() >= 25000)
      {
        droppedCount++;
      }
      else
      {
        if (droppedCount > 0)
        {
          String dropped = "Dropped " + droppedCount + " messages due to exceeding the maximum log messages size.";
          droppedCount = 0;
          log(level, dropped);
        }

        appendEntry(level, sb.toString());
      }
    }
  }
  public void logMessageArgs(int level, String text, String[] args, boolean useTimestamp)
  {
    if (text == null) return;

    String msg = text;
    if (args != null && args.length > 0)
    {
      msg = StringUtil.format(text, args);
    }

    StringBuilder sb = new StringBuilder();
    if ( !StringUtil.isEmpty(prefix)) sb.append(prefix);

    // The timestamp is skipped when a listener is set or in mode 4. Leading CR, LF and tab
    // characters stay in front, so "\n\tboot" becomes "\n\t", then time, TAB, level, TAB, "boot".
    if (useTimestamp && null == listener && mode != 4)
    {
      // Add a timestamp to the message.
      String utc = dateFormat.format(new Date());
      int prevPos = 0;

      // track and write out any preceding tab or EOL chars
      for (; prevPos < msg.length(); prevPos++)
      {
        char c = msg.charAt(prevPos);
        if (c == '\r' || c == '\n' || c == '\t')
        {
          sb.append(c);
        }
        else
        {
          break;
        }
      }

      sb.append(utc).append("\t").append(level).append("\t").append(msg.substring(prevPos));
    }
    else
    {
      sb.append(msg);
    }

    if ( listener != null )
    {
      listener.putNumber(sb.toString(),level);
    }

    // queue the message unless in mode 3
    if (mode != 3)
    {
      // At 25000 queued entries, new messages are only counted. When room returns, a notice with
      // the count is queued before the current message.
      if (messages.size() >= 25000)
      {
        droppedCount++;
      }
      else
      {
        if (droppedCount > 0)
        {
          String dropped = "Dropped " + droppedCount + " messages due to exceeding the maximum log messages size.";
          // Reset before the nested log call so that call does not emit the notice again.
          droppedCount = 0;
          log(level, dropped);
        }

        appendEntry(level, sb.toString());
      }
    }
  }

  /**
   * Holds the queue lock while the worker flushes, so no entry is appended mid-flush; does nothing
   * before the first queued message.
   */
  public void flush()
  {
    if (worker == null)
      return;
    synchronized (messages)
    {
      worker.flush();
    }
  }

  private void appendEntry(int level, String text)
  {
    synchronized (messages)
    {
      messages.add(new LogEntry(level, text));
      startWorker();
      notifyWaiters(messages);
    }
  }

  private void startWorker()
  {
    if (worker == null)
    {
      if (mode == 2)
      {
        worker = new BufferedWorker(directory, source, messages);
      }
      else if (mode == 4)
      {
        worker = new ConsoleWorker(directory, source, messages);
      }
      else if (mode == 5)
      {
        worker = new SinkWorker(directory, source, messages, sink);
      }
      else
      {
        worker = new FileWorker(directory, source, maxFileSize, maxBackups, messages);
      }
    }

    // A new thread is started over the same worker whenever the previous one has ended, so the
    // next message resumes draining.
    if (thread == null || !thread.isAlive())
    {
      thread = new Thread(worker);
      thread.setDaemon(true);
      thread.start();
    }
  }

  // Wakes up all threads waiting on the given object.
  private static void notifyWaiters(Object obj)
  {
    // The caller must hold obj's monitor, as appendEntry does, or notifyAll throws
    // IllegalMonitorStateException.
    obj.notifyAll();
  }

  private Vector messages;
  private String logName;
  private String source;
  private String prefix;
  private String[] filters;
  private long maxFileSize;
  private int maxBackups;
  private int nesting;

  private LogWorker worker;
  private Thread thread;

  private int mode;
  private String directory;
  private NumberPropertyWriter listener;
  private MessageSink sink;

  private long droppedCount = 0;

  /**
   * Local time with milliseconds and a numeric zone offset such as +0000.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
}
