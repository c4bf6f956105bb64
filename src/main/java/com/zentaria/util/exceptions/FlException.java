package com.zentaria.util.exceptions;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.ErrorUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * This class provides support for exceptions with several messages and parameter-value pairs connected to each other.
 * Here the 'message' is meant to describe in a high level of generality the type of error (e.g. No_boundaries_selected)
 * while the 'parameters' contains corresponding specifics (e.g. Missing_boundaries#14). Note that the first message is
 * handled especially as it is also passed to the constructor of RuntimeException (i.e. super.getMessage()).
 */
@SuppressWarnings("serial")
public class FlException extends RuntimeException {
  /** Set this to false to skip localization of error messages. */
  public static class LocalizationSwitch {
    /**
     * Read only by getLocalizedMessage. It is a static switch, so turning it off affects every
     * FlException in the JVM at once.
     */
    private static boolean enabled = true;

    public static void setEnabled(final boolean enabled) {
      LocalizationSwitch.enabled = enabled;
    }
  }

  public interface ExceptionListener {
    /** Will be called when a {@code ExceptionListener} exception is wrapped with a new exception. */
    void onWrapped(FlException wrapperException);
  }

  /**
   * messages and parameters are parallel lists, and index i of parameters belongs to message i. A
   * parameter entry may be null when a message has no pairs. msgCount tracks their common size
   * only while both are changed through this class's methods.
   */
  private FlStringList messages = new FlStringList();

  /** URL of the hyperlink for the error message. This member variable is not serialized. */
  private transient URI messageUrl;

  /** Text of the hyperlink for the error message. */
  private transient String messageUrlText;

  private ArrayList<String[][]> parameters = new ArrayList<String[][]>();
  private int msgCount = 0;
  private String description;
  /**
   * Holds the trace text of wrapped FlExceptions. After serialization it also holds this
   * exception's own frames, because writeObject folds stackTraceEnd into it.
   */
  private String stackTraceStart;
  private transient String stackTraceEnd;
  /**
   * While true, toString and niceString return "" and printStackTrace delegates to Throwable. That
   * lets getSuperStackTrace capture the bare frames with an empty header line.
   */
  private transient boolean printSuperStackTrace = false;

  /** False by default. */
  private boolean forceClose;

  /** If null, there is no server class. */
  private String serverClass;

  private boolean isLocalized;

  /** Information about the originating context of the exception. */
  private transient Object originContext;

  /** Suggested name of a mesh that is responsible for the exception. */
  private transient String sourceMesh = null;

  /** The essential characters of the stack trace marker. */
  public static final String stackTraceMarker = "---";

  public static final String base64Encoding = "$base64:";
  /**
   * For example, "#$base64:" followed by encoded text marks a message that decodeMessage must
   * decode.
   */
  private static final String base64Identifier = "#" + base64Encoding;

  /**
   * Since stackTraceEnd is transient, it is appended to stackTraceStart before the default serialization.
   */
  private void writeObject(final ObjectOutputStream out) throws IOException {
    // The trace must be captured before writing, since the transient field is lost and the frames
    // cannot be regenerated on the receiving side.
    if (stackTraceEnd == null) {
      stackTraceEnd = getSuperStackTrace();
    }
    stackTraceStart = (stackTraceStart == null) ? stackTraceEnd : stackTraceStart + '\n' + stackTraceEnd;
    out.defaultWriteObject();
  }

  private String getSuperStackTrace() {
    String st = null;
    // The flag must be reset in finally; otherwise a failure while printing would leave toString
    // permanently returning "".
    printSuperStackTrace = true;
    try {
      st = getStackTrace(this, true);
    } finally {
      printSuperStackTrace = false;
    }
    return st;
  }

  public FlException(final String msg) {
    this(msg, null);
  }

  public FlException(final Throwable cause) {
    this(ErrorUtil.getErrorMessage(cause), cause);
  }

  /**
   * By default the message is stored in the description prefixed with a tab
   * @param msg message
   * @param cause throwable that caused this exception (such as NullPointerException)
   */
  public FlException(final String msg, final Throwable cause) {
    // Throwable receives the decoded text, and null becomes "", so super.getMessage() is never
    // null from this constructor.
    super(msg == null ? "" : decodeMessage(msg), cause);
    String msg2 = msg == null ? "" : msg;
    String[][] params = null;
    boolean containsMsg = false;
    // If cause is a FlException, copy its messages. If it is another kind of exception, its description
    // is used. If the cause is in fact a FlException and is a single message that is the same as this message,
    // we disregard the message from the cause since they are duplicates and only keep its parameters.
    if (cause == null) {
      // Throwable.toString gives the class name plus getLocalizedMessage(), which is the
      // localizing override below.
      description = "\t" + super.toString();
    } else if (cause instanceof FlException) {
      final FlException exc = (FlException)cause;
      // When the cause carries exactly this message, this exception behaves as if it had no
      // FlException cause and keeps only the cause's first parameter list.
      if (exc.messages.size() == 1 && exc.messages.get(0).equals(msg2)) {
        description = "\t" + super.toString();
        params = exc.parameters.get(0);
      } else {
        // If the cause already starts with this message, it is not prepended a second time.
        containsMsg = exc.messages.size() > 0 && exc.messages.get(0).equals(msg2);
        description = exc.description + "\n\t(rethrown as " + getClass().getName() + ")";
        messages = exc.messages.clone();
        msgCount = exc.msgCount;
        // ArrayList.clone is shallow, so the String[][] entries are shared with the cause.
        // addParameterPair replaces an entry rather than writing into it.
        parameters = (ArrayList<String[][]>)exc.parameters.clone();
      }
      // Inherits the cause's trace strings, so printStackTrace shows where the innermost
      // FlException was created.
      stackTraceStart = exc.stackTraceStart;
      stackTraceEnd = exc.stackTraceEnd;
    } else {
      description = "\t" + cause.toString() + "\n\t(rethrown as " + getClass().getName() + ")";
      // Keeps only the foreign cause's frames; omitHead drops its first printed line, because
      // description already contains it.
      stackTraceEnd = getStackTrace(cause, true);
    }
    // Add new message not already defined by cause class
    if (!containsMsg) {
      // New messages go to the front, so the outermost context is listed first.
      prependMessage(msg2, params);
    }
    if (cause instanceof ExceptionListener) {
      ((ExceptionListener)cause).onWrapped(this);
    }
    // Runs before any subclass constructor body, so subclass fields are still unset when the
    // collector receives the exception.
    if (exceptionCollector != null && SystemUtil.isDevelop()) {
      exceptionCollector.accept(this);
    }
  }

  /**
   * Sets whether this exception forces the model to close.
   */
  public void setForceClose(final boolean forceClose) {
    this.forceClose = forceClose;
  }

  /**
   * Returns true if this exception is used to force closing the model.
   */
  public boolean isForceClose() {
    return forceClose;
  }

  public boolean isHiddenUnderArrow() {
    return false;
  }

  public void setServerClass(final String serverClass) {
    this.serverClass = serverClass;
  }

  public String getServerClass() {
    return serverClass;
  }

  public void setLocalized(final boolean isLocalized) {
    this.isLocalized = isLocalized;
  }

  public boolean isLocalized() {
    return isLocalized;
  }

  public void clearMessages() {
    // Only the message list is reset. super.getMessage() keeps the text given at construction.
    messages = new FlStringList();
    parameters.clear();
    msgCount = 0;
  }

  /**
   * Inserts message at the front of list.
   */
  public FlException prependMessage(final String msg) {
    return prependMessage(msg, null);
  }

  /**
   * Appends message at the end of list.
   */
  public FlException appendMessage(final String msg) {
    return appendMessage(msg, null);
  }

  /**
   * Inserts message and parameter list at the front of list.
   */
  public FlException prependMessage(final String msg, final String[][] params) {
    // A null msg is stored as null. toString skips null messages, but toString2 and strip do not.
    messages.add(0, decodeMessage(msg));
    parameters.add(0, params);
    msgCount++;
    return this;
  }

  /**
   * Removes the message and its parameter list at the front of the list.
   */
  public void popMessageFront() {
    // With assertions disabled, an empty list is left unchanged without error.
    assert msgCount > 0;
    if (msgCount > 0) {
      messages.remove(0);
      parameters.remove(0);
      msgCount--;
    }
  }

  /**
   * Appends message and parameter list at the end of list.
   */
  public FlException appendMessage(final String msg, final String[][] params) {
    messages.add(decodeMessage(msg));
    parameters.add(params);
    msgCount++;
    return this;
  }

  /**
   * Inserts message and params to specified index.
   */
  public void insertMessage(final int i, final String msg, final String[][] params) {
    // i must be between 0 and the current size, or the list throws IndexOutOfBoundsException.
    messages.add(i, decodeMessage(msg));
    parameters.add(i, params);
    msgCount++;
  }

  /**
   * Set the parameter list for the last added message.
   */
  public void setParameterPairs(final String[][] params) {
    // Applies to the last message only and can be set once per message. With no messages, get(-1)
    // throws IndexOutOfBoundsException.
    if (parameters.get(msgCount - 1) == null) {
      parameters.set(msgCount - 1, params);
    } else {
      throw new IllegalStateException("Parameter pairs already set.");
    }
  }

  /**
   * Adds parameter pair to the specified message.
   * @param msgIdx index of the message to which to add the pair
   * @param key the parameter name
   * @param value the parameter value
   */
  public void addParameterPair(final int msgIdx, final String key, final String value) {
    String[][] ppList = parameters.get(msgIdx);
    if (ppList == null) {
      ppList = new String[][] {{key, value}};
      parameters.set(msgIdx, ppList);
    } else {
      final String[][] tmp = ppList;
      // Each addition allocates a new array one longer; for example, 2 existing pairs become a
      // 3-element copy.
      ppList = new String[ppList.length + 1][2];
      System.arraycopy(tmp, 0, ppList, 0, tmp.length);
      ppList[tmp.length] = new String[] {key, value};
      parameters.set(msgIdx, ppList);
    }
  }

  /**
   * Has no effect if key already exists and checkDuplicates is true.
   */
  public FlException addParameterPair(final String key, final String value, final boolean checkDuplicates) {
    if (checkDuplicates) {
      // The duplicate check scans the pairs of every message, not just the last one.
      for (String[][] params : getParameterPairs()) {
        if (params != null) {
          for (String[] p : params) {
            if (p != null && p[0].equals(key)) {
              return this;
            }
          }
        }
      }
    }
    // This call is virtual, so subclass overrides such as the multiline indentation in
    // PhysicsAPIException also apply here.
    return addParameterPair(key, value);
  }

  public FlException addParameterPair(final String key, final int value, final boolean checkDuplicates) {
    addParameterPair(key, String.valueOf(value), checkDuplicates);
    return this;
  }

  public FlException addParameterPair(final String key, final String value) {
    // Targets the last message, so at least one message must exist.
    addParameterPair(msgCount - 1, key, value);
    return this;
  }

  public FlException addParameterPair(final String key, final int value) {
    addParameterPair(key, String.valueOf(value));
    return this;
  }

  public FlException addParameterPair(final String key, final double value) {
    // String.valueOf may use scientific notation; for example, 0.0001 becomes "1.0E-4".
    addParameterPair(key, String.valueOf(value));
    return this;
  }

  public boolean hasParameter(final String key) {
    for (final String[][] params : parameters) {
      if (params == null) {
        continue;
      }
      for (final String[] pair : params) {
        if (key.equals(pair[0])) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the live list. Adding or removing through it bypasses parameters and msgCount.
   */
  public FlStringList getMessages() {
    return messages;
  }

  /**
   * Returns message at index or null if no message at that index.
   */
  public String getMessage(final int i) {
    // A negative i is not guarded and makes the list throw.
    if (messages.size() > i) {
      return messages.get(i);
    }
    return null;
  }

  /** Set the URL of hyperlink. */
  public void setMessageUrl(final URI messageUrl) {
    this.messageUrl = messageUrl;
  }

  public URI getMessageUrl() {
    return messageUrl;
  }

  public void setMessageUrlText(final String messageUrlText) {
    this.messageUrlText = messageUrlText;
  }

  public String getMessageUrlText() {
    return messageUrlText;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<String[][]> getParameterPairs() {
    return parameters;
  }

  /**
   * Set the stack trace string printed before this exception's own stack trace.
   */
  protected void setStackTraceStart(final String startStackTrace) {
    stackTraceStart = startStackTrace;
  }

  // super.getMessage() may return a message starting with the character #, which is stripped here.
  @Override
  public String getMessage() {
    return strip(super.getMessage());
  }

  /** Get message without any processing, such as removing leading '#'. */
  public String getMessageNonStripped() {
    return super.getMessage();
  }

  /** Returns first non-empty message. */
  public String getErrorNumberMessage() {
    // If every message is empty, the last one examined is returned, which is "" or mapped to "".
    String message = "";
    final FlStringList msgs = getMessages();
    if (msgs != null) {
      for (int i = 0; i < msgs.size(); i++) {
        message = msgs.get(i);
        if (message != null && message.length() > 0) {
          break;
        }
      }
    }
    return message == null ? "" : message;
  }

  /**
   * Returns true if this exception means that the operation has been canceled.
   */
  public boolean isCancelException() {
    if (messages != null) {
      final Iterator<?> it = messages.iterator();
      while (it.hasNext()) {
        // Cancellation is recognized only by the "<CANCEL>" prefix, in any message position.
        if (((String)it.next()).startsWith("<CANCEL>")) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String toString() {
    // Gives an empty header line while getSuperStackTrace captures Throwable's printout.
    if (printSuperStackTrace) {
      return "";
    }
    final StringBuilder out = new StringBuilder(80);
    out.append("Exception:");
    // Underscores become spaces; for example, "No_boundaries_selected" prints as "No boundaries
    // selected".
    out.append(FlStringUtil.NEWLINE).append(description.replace('_', ' ')).append(FlStringUtil.NEWLINE);
    out.append("Messages:");
    for (int i = 0; i < messages.size(); i++) {
      if (messages.get(i) != null) {
        out.append(FlStringUtil.NEWLINE).append('\t').append(strip(messages.get(i).replace('_', ' '))).append(FlStringUtil.NEWLINE);
        final String[][] params = parameters.get(i);
        if (params != null) {
          // At most 25 pairs are listed. With 30 pairs, 25 are printed, followed by "Not all
          // errors printed (30 in total)."
          final int printMax = 25;
          final int printCount = Math.min(params.length, printMax);
          for (int j = 0; j < printCount; j++) {
            out.append("\t- ");
            out.append(strip(params[j][0].replace('_', ' ')));
            if (params[j][1] != null && params[j][1].length() > 0) {
              out.append(": ").append(params[j][1]);
            }
            out.append(FlStringUtil.NEWLINE);
          }
          if (printCount < params.length) {
            out.append(FlStringUtil.NEWLINE).append('\t').append("Not all errors printed (").append(params.length)
                    .append(" in total).");
          }
        }
      }
    }
    return out.toString();
  }

  /**
   * Like toString() but without the exception description and the headers.
   */
  public String toString2() {
    final StringBuilder out = new StringBuilder(80);
    for (int i = 0; i < messages.size(); i++) {
      // Unlike toString, there is no header, no tab indent and no check for null messages.
      out.append(strip(messages.get(i).replace('_', ' '))).append(FlStringUtil.NEWLINE);
      final String[][] params = parameters.get(i);
      if (params != null) {
        final int printMax = 25;
        final int printCount = Math.min(params.length, printMax);
        for (int j = 0; j < printCount; j++) {
          out.append("- ");
          out.append(strip(params[j][0].replace('_', ' ')));
          if (params[j][1] != null && params[j][1].length() > 0) {
            out.append(": ").append(params[j][1]);
          }
          out.append(FlStringUtil.NEWLINE);
        }
        if (printCount < params.length) {
          out.append(FlStringUtil.NEWLINE).append("Not all errors printed (").append(params.length).append(" in total).");
        }
      }
    }
    return out.toString();
  }

  /**
   * A pretty string (only error strings no headers).
   */
  public final String niceString() {
    return niceString(false, false);
  }

  /**
   * @param includeHash - if true the string is prefixed with "#"
   */
  public String niceString(final boolean includeHash, final boolean trim) {
    if (printSuperStackTrace) {
      return "";
    }
    final StringBuilder out = new StringBuilder(80);
    if (includeHash) {
      out.append("#");
    }
    for (int i = 0; i < messages.size(); i++) {
      // Message and parameter keys are localized through FlLocale. A value is localized only when
      // FlLocale has a resource for it; otherwise it is printed literally.
      out.append(FlLocale.getErrorString(messages.get(i))).append(FlStringUtil.NEWLINE);
      final String[][] params = parameters.get(i);
      if (params != null) {
        final int printMax = 25;
        final int printCount = Math.min(params.length, printMax);
        for (int j = 0; j < printCount; j++) {
          out.append("  - ");
          out.append(FlLocale.getErrorString(params[j][0]));
          if (params[j][1] != null && params[j][1].length() > 0) {
            if (FlLocale.hasResource(params[j][1])) {
              out.append(": ").append(FlLocale.getErrorString(params[j][1]));
            } else {
              out.append(": ").append(params[j][1]);
            }
          }
          out.append(FlStringUtil.NEWLINE);
        }
        if (printCount < params.length) {
          // The total follows '#' in the key, for example "...in_total#30".
          final String msg = "Not_all_errors_printed_X_errors_in_total#" + params.length;
          out.append(FlStringUtil.NEWLINE).append(FlLocale.getErrorString(msg)).append(FlStringUtil.NEWLINE);
        }
      }
    }
    if (trim) {
      return out.toString().trim();
    }
    return out.toString();
  }

  /**
   * @return the messages and parameters as translatable parts; the formatting parts are prefixed with "#".
   */
  public String[] getTranslatableMessageArray() {
    final List<String> msgs = new ArrayList<String>();
    for (int i = 0; i < messages.size(); i++) {
      msgs.add(messages.get(i));
      msgs.add("#" + "\n");
      final String[][] params = parameters.get(i);
      if (params != null) {
        final int printMax = 25;
        final int printCount = Math.min(params.length, printMax);
        for (int j = 0; j < printCount; j++) {
          msgs.add("#" + "  - ");
          msgs.add(params[j][0]);
          final StringBuilder localizationHelperString = new StringBuilder("#");
          if (params[j][1] != null && params[j][1].length() > 0) {
            localizationHelperString.append(": ").append(params[j][1]);
          }
          // The last printed pair gets no trailing newline unless the truncation note follows it.
          if (j < printCount - 1 || printCount < params.length) {
            localizationHelperString.append("\n");
          }
          msgs.add(localizationHelperString.toString());
        }
        if (printCount < params.length) {
          final String msg = "Not_all_errors_printed_X_errors_in_total#" + params.length;
          msgs.add(msg);
        }
      }
    }
    return msgs.toArray(new String[msgs.size()]);
  }

  private String strip(final String msg) {
    // Removes only one leading '#'.
    return msg.startsWith("#") ? msg.substring(1) : msg;
  }

  @Override
  public void printStackTrace() {
    printStackTrace(System.err);
  }

  @Override
  public void printStackTrace(final PrintStream out) {
    if (printSuperStackTrace) {
      super.printStackTrace(out);
    } else {
      // Computed lazily on first print and then reused.
      if (stackTraceEnd == null) {
        stackTraceEnd = getSuperStackTrace();
      }
      // Locking the stream keeps the header and trace together when other threads also print
      // through it.
      synchronized (out) {
        out.println(toString());
        out.println("Stack trace:");
        // Traces of wrapped or serialized exceptions come before this exception's own frames.
        if (stackTraceStart != null) {
          out.println(stackTraceStart);
        }
        out.println(stackTraceEnd);
        out.flush();
      }
    }
  }

  @Override
  public void printStackTrace(final PrintWriter out) {
    if (printSuperStackTrace) {
      super.printStackTrace(out);
    } else {
      if (stackTraceEnd == null) {
        stackTraceEnd = getSuperStackTrace();
      }
      synchronized (out) {
        out.println(toString());
        out.println("Stack trace:");
        if (stackTraceStart != null) {
          out.println(stackTraceStart);
        }
        out.println(stackTraceEnd);
        out.flush();
      }
    }
  }

  /**
   * Returns the printed stack trace of <code>exc</code> as a multi-line string.
   */
  public static String getStackTrace(final Throwable exc) {
    return getStackTrace(exc, false);
  }

  /**
   * Returns the printed stack trace of <code>exc</code> as a multi-line string.
   * @param omitHead - if true then the first line of the printed exception is removed
   */
  private static String getStackTrace(final Throwable exc, final boolean omitHead) {
    // Get the head of the exception print out and make sure the stack trace end only contains the stack trace
    int headEnd = 0;
    if (omitHead) {
      // For an FlException in capture mode, toString() is "", so nothing is cut. For a foreign
      // cause, its first printed line is removed.
      headEnd = exc.toString().length();
    }
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    exc.printStackTrace(pw);
    final String exceptionString = sw.toString();
    // Returns null when the printout is empty or no longer than the head.
    if (exceptionString.length() > 0 && exceptionString.length() > headEnd) {
      return exceptionString.substring(headEnd).trim();
    }
    return null;
  }

  /**
   * Returns a String[][][][] that represents <code>this</code>:
   * <ul>
   *  <li> <code>result[0][0][0]</code> contains all the error messages.
   *  <li> <code>result[1]</code> contains the parameters.
   *  <li> <code>result[2]</code> contains the stack trace.
   *  <li> <code>result[3][0][0]</code> contains the class name, description and message count.
   * </ul>
   */
  public String[][][][] encodeException() {
    final String[][][][] result = new String[4][][][];
    // The first element of the array is the List of String messages, flattened into a single String[]
    result[0] = new String[][][] {{messages.toArray()}};
    // The second element is the List of parameters
    result[1] = parameters.toArray(new String[parameters.size()][][]);
    // The third element is the stack trace
    result[2] = new String[getStackTrace().length][][];
    int idx = 0;
    for (final StackTraceElement stackTraceElement : getStackTrace()) {
      final String[] entry =
          new String[] {stackTraceElement.getClassName(), stackTraceElement.getMethodName(),
              stackTraceElement.getFileName(), String.valueOf(stackTraceElement.getLineNumber())};
      result[2][idx++] = new String[][] {entry};
    }
    // The FlException needs to also pass its class name, description and msgCount
    result[3] = new String[][][] {{{getClass().getName(), description, String.valueOf(msgCount)}}};
    return result;
  }

  /**
   * Returns a new <code>FlException</code> of type (decodeException[3][0][0][0]) with messages
   * (decodeException[0]), parameters (decodeException[1]) and stack trace (decodeException[2])
   * decoded from <code>decodeException</code>. Falls back to a plain <code>FlException</code>
   * if that type cannot be instantiated.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static FlException decodeException(final String[][][][] decodeException, final Throwable cause, final ClassLoader cl) {
    try {
      final String exceptionToCreateStr = decodeException[3][0][0][0];
      final Class exceptionToCreate;
      if (cl == null) {
        exceptionToCreate = Class.forName(exceptionToCreateStr);
      } else {
        exceptionToCreate = Class.forName(exceptionToCreateStr, true, cl);
      }
      // The (String[][][][], Throwable) constructor is protected or private in the exception
      // classes, so it is looked up among the declared ones and made accessible.
      final Constructor constructor = exceptionToCreate.getDeclaredConstructor(new Class[] {String[][][][].class, Throwable.class});
      constructor.setAccessible(true);
      // Exceptions thrown by that constructor arrive as InvocationTargetException, a
      // ReflectiveOperationException, and so also fall back. A class that is not an FlException
      // fails the cast, which is not caught.
      return (FlException)constructor.newInstance(new Object[] {decodeException, cause});
    } catch (final SecurityException e) {
      return new FlException(decodeException, cause);
    } catch (final IllegalArgumentException e) {
      return new FlException(decodeException, cause);
    } catch (final ReflectiveOperationException e) {
      return new FlException(decodeException, cause);
    }
  }

  /**
   * Decodes a base64-encoded message and returns it prefixed by the '#' character.
   * Other messages are returned unchanged.
   */
  public static String decodeMessage(final String msg) {
    if (msg != null && msg.startsWith(base64Identifier)) {
      // The '#' prefix marks the decoded text, and strip removes it in getMessage and toString.
      return '#' + FlStringUtil.decodeBase64(msg.substring(base64Identifier.length()));
    }
    return msg;
  }

  /**
   * Decode the result of a call to encodeException(), above.
   */
  protected FlException(final String[][][][] decodeException, final Throwable cause) {
    // The first encoded message becomes super.getMessage(). The collector is not notified and the
    // trace strings stay null.
    super(decodeException[0][0][0][0], cause);
    messages.add(decodeException[0][0][0]);
    for (final String[][] param : decodeException[1]) {
      parameters.add(param);
    }
    description = decodeException[3][0][0][1];
    msgCount = Integer.parseInt(decodeException[3][0][0][2]);
    final StackTraceElement[] stackTrace = new StackTraceElement[decodeException[2].length];
    for (int i = 0; i < stackTrace.length; i++) {
      stackTrace[i] =
          new StackTraceElement(decodeException[2][i][0][0], decodeException[2][i][0][1], decodeException[2][i][0][2],
              Integer.parseInt(decodeException[2][i][0][3]));
    }
    setStackTrace(stackTrace);
  }

  /**
   * Search and replace all occurrences of <code>toReplace</code> in <code>messages</code> with
   * <code>replacement</code>.
   */
  protected void substituteSymbolsMsgList(final String toReplace, final String replacement) {
    for (int lpc = 0; lpc < messages.size(); lpc++) {
      // This is a plain-text replace, not a regex. Parameters and super.getMessage() are not
      // changed.
      messages.set(lpc, messages.get(lpc).replace(toReplace, replacement));
    }
  }

  /**
   * Returns the origin context of the exception
   */
  public Object getOriginContext() {
    return originContext;
  }

  /**
   * Append message from other exception
   */
  public void mergeMessage(final FlException originalError) {
    final FlStringList msgs2 = originalError.getMessages();
    final ArrayList<String[][]> params2 = originalError.getParameterPairs();
    // Stops at the shorter list, so surplus messages or parameter lists are skipped.
    for (int i = 0; i < msgs2.size() && i < params2.size(); i++) {
      appendMessage(msgs2.get(i), params2.get(i));
    }
  }

  /**
   * Returns the full stacktrace from the Throwable including the wrapped Throwables causes stack traces.
   * Note that this is slower than this.getStackTrace().
   * @return the full stacktrace from the Throwable including wrapped Throwables. Any lines from a Throwables stack trace
   * will be on top of the corresponding line of the outer Throwables stack trace.
   */
  public StackTraceElement[] getFullStackTrace() {
    final List<StackTraceElement> resultList = new LinkedList<StackTraceElement>(Arrays.asList(getStackTrace()));
    // The set lets cause frames already present in this trace be skipped in constant time.
    final HashSet<StackTraceElement> resultSet = new HashSet<StackTraceElement>(resultList);
    // Find stack trace of any wrapped exceptions
    final Throwable exc = getCause();
    StackTraceElement[] st = null;
    if (exc instanceof FlException) {
      st = ((FlException)exc).getFullStackTrace();
    } else if (exc != null) {
      st = exc.getStackTrace();
    }
    if (st != null) {
      // Note that loops from bottom to top, since we want to add any new stack trace elements to the top of the resultList
      for (int i = st.length - 1; i >= 0; i--) {
        final StackTraceElement elem = st[i];
        if (!resultSet.contains(elem)) {
          // A frame whose class and method are both the marker stands in for an unavailable trace.
          if (stackTraceMarker.equals(elem.getClassName()) && stackTraceMarker.equals(elem.getMethodName())) {
            // The wrapped stack trace is not available, so only this exception's own stack trace is returned.
            return this.getStackTrace();
          }
          resultList.add(0, elem);
        }
      }
    }
    return resultList.toArray(new StackTraceElement[0]);
  }

  /**
   * Source mesh that is held responsible for the cause of the exception
   */
  public String getSourceMesh() {
    return sourceMesh;
  }

  public void setSourceMesh(final String sourceMesh) {
    this.sourceMesh = sourceMesh;
  }

  /**
   * Set origin context for the exception
   */
  public void setOriginContext(final Object context) {
    this.originContext = context;
  }

  public boolean throwImmediatelyFromEventHandler() {
    return false;
  }

  /**
   * One static slot; each add replaces the previous collector.
   */
  private static Consumer<Throwable> exceptionCollector = null;

  /**
   * Method for adding a consumer that collects the exceptions being created. The collector only has an effect
   * in development mode.
   * @param exceptionCollector the consumer receiving the exceptions
   */
  public static void addExceptionCollector(final Consumer<Throwable> exceptionCollector) {
    FlException.exceptionCollector = exceptionCollector;
  }

  /** Remove the exceptionCollector again */
  public static void clearExceptionCollector() {
    FlException.exceptionCollector = null;
  }

  @Override
  public final String getLocalizedMessage() {
    if (LocalizationSwitch.enabled) {
      // The raw message, including any leading '#', goes to FlLocale. In the other branch,
      // Throwable calls the overridden getMessage, so the '#' is stripped.
      return FlLocale.getErrorString(super.getMessage());
    }
    return super.getLocalizedMessage();
  }

}
