package com.zentaria.util.methods;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.BridgeRuntimeException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.LicenseException;

import java.io.FilePermission;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.SecurityPermission;
import java.util.List;
import java.util.PropertyPermission;

/**
 *
 * Error utility helper class.
 *
 */
public class ErrorUtil {

    /**
     * Returns the throwable to report for the given error: the first
     * FlException found in its exception chain, or the cause of that
     * FlException in some cases, or the error itself if there is none.
     * @param error The error to unwrap.
     * @return the throwable to report.
     */
    public static Throwable unwrapError(Throwable error) {
        // A BridgeRuntimeException is looked through only when it has a cause. Without one it
        // stays the error and goes into the chain search itself.
        if ((error instanceof BridgeRuntimeException) && error.getCause() != null) {
            error = error.getCause();
        }

        Throwable e = error;

        // Walk the cause chain to the first FlException. e ends up null when the chain holds none.
        while (e != null && !(e instanceof FlException)) {
            e = e.getCause();
        }

        if (e != null) {
            FlException fle = (FlException) e;
            // An out-of-memory error wrapped in an FlException is reported as the
            // OutOfMemoryError, so getErrorMessage gives it the translated "Out_of_memory" text.
            if (fle.getCause() instanceof OutOfMemoryError) {
                e = fle.getCause();
            } else if (fle.getErrorNumberMessage().length() == 0 && fle.getCause() instanceof RuntimeException) {
                // An FlException without error message that wraps a RuntimeException
                // reports the RuntimeException itself.
                e = fle.getCause();
            } else if (fle.getCause() instanceof IndexOutOfBoundsException) {
                // A numeric error message means that the cause itself is reported.
                try {
                    // Only whether the message parses as an integer matters; the value is
                    // discarded.
                    Integer.parseInt(fle.getErrorNumberMessage());
                    e = fle.getCause();
                } catch (NumberFormatException numException) {
                    // Keep the FlException.
                }
            }
        }

        // With no FlException in the chain, the error is returned, already unwrapped from a
        // BridgeRuntimeException.
        if (e == null) {
            e = error;
        }
        return e;
    }

    /**
     * Formats the messages, parameter pairs and license details of the
     * exception. Messages equal to skipPattern are left out.
     */
    public static String formatMessage(FlException exception, String skipPattern) {
        StringWriter sw = new StringWriter(160);
        PrintWriter pw = new PrintWriter(sw);
        try {
            FlStringList messages = exception.getMessages();
            List parameterPairs = exception.getParameterPairs();
            // parameterPairs is indexed in step with messages and needs at least as many entries.
            // A skipped or null message still gets its line break and its parameter pairs.
            for (int i = 0; i < messages.size(); ++i) {
                if (i > 0) {
                    pw.println();
                }
                String message = messages.get(i);
                if (message != null && !message.equals(skipPattern)) {
                    // Messages that are not localized yet are treated as error keys and translated
                    // here.
                    pw.print(exception.isLocalized() ? message : FlLocale.getErrorString(message));
                }
                String[][] aParameterPair = (String[][]) parameterPairs.get(i);
                if (aParameterPair != null) {
                    for (int j = 0; j < aParameterPair.length; ++j) {
                        pw.println();
                        // A pair with an empty name prints only its value, with no " - " prefix
                        // and no colon.
                        if (aParameterPair[j][0].length() > 0) {
                            pw.append(" - ").append(exception.isLocalized() ? aParameterPair[j][0] : FlLocale.getErrorString(aParameterPair[j][0]));
                            // PrintWriter.append writes a null value as "null", so a null value
                            // prints as ": null".
                            if (aParameterPair[j][1] == null || aParameterPair[j][1].length() > 0) {
                                pw.append(": ");
                            }
                        }
                        pw.append(aParameterPair[j][1]);
                    }
                }
            }
            // License details always come after all messages and parameter pairs.
            appendDetails(pw, exception);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    private static void appendDetails(PrintWriter writer, FlException e) {
        String[] details = null;
        if (e instanceof LicenseException) {
            details = ((LicenseException) e).getDetails();
        } else if (e.getErrorNumberMessage().startsWith("License_error")
                && e.getClass().getName().equals("com.zentaria.nativejni.FlNativeException")) {
            try {
                // Native license exceptions provide their details through a getDetails method.
                Method m = e.getClass().getMethod("getDetails");
                details = (String[]) m.invoke(e);
            } catch (Throwable t) {
            }
        }
        if (details != null && details.length > 0) {
            // Drop the first line of the details if the last message already ends with it:
            FlStringList messages = e.getMessages();
            if (messages.size() > 0) {
                // Underscores become spaces so that an untranslated message key can match the
                // detail text.
                String lastMessage = messages.get(messages.size() - 1).replace("_", " ");
                if (details[0] != null) {
                    int index = details[0].indexOf('\n');
                    // The compared prefix stops one character before the first newline. A detail
                    // that starts with a newline, or has none, is kept whole.
                    if (index > 0 && lastMessage.endsWith(details[0].substring(0, index - 1))) {
                        details[0] = details[0].substring(index + 1);
                    }
                }
            }
            // Details start on a new line and are joined with no separator, so each detail has to
            // carry its own line breaks.
            writer.println();
            for (String detail : details) {
                if (detail != null) {
                    writer.append(detail);
                }
            }
        }
    }

    /**
     * Returns an error message string based on the specified throwable.
     * The specified throwable.getMessage() is used as a default, and only for
     * security errors and out of memory errors a translated string is used.
     *
     * @param throwable
     * @return the error message
     */
    public static String getErrorMessage(Throwable throwable) {
        // The throwable's own message is the default and may be null.
        String message = throwable.getMessage();

        if (throwable instanceof AccessControlException) {
            Permission permission = ((AccessControlException) throwable).getPermission();
            if (permission != null) {
                String prefix = "";

                String preference;
                if (permission instanceof PropertyPermission) {
                    preference = FlLocale.getString("Allow_access_to_system_properties");
                } else if (permission instanceof RuntimePermission) {
                    preference = FlLocale.getString("Allow_changes_to_the_runtime_system");
                } else if (permission instanceof FilePermission) {
                    // Only the exact action string "execute" maps here. "read,execute" falls under
                    // file system access.
                    if ("execute".equals(permission.getActions())) {
                        preference = FlLocale.getString("Allow_external_processes_and_libraries");
                    } else {
                        preference = FlLocale.getString("File_system_access");
                    }
                } else if (permission instanceof SocketPermission) {
                    preference = FlLocale.getString("Allow_access_to_network_sockets");
                } else if (permission instanceof NetPermission) {
                    preference = FlLocale.getString("Allow_control_of_the_network_authentication_method");
                } else if (permission instanceof ReflectPermission) {
                    preference = FlLocale.getString("Allow_access_to_classes_through_reflection");
                } else if (permission instanceof SecurityPermission) {
                    preference = FlLocale.getString("Allow_access_to_runtime_security_settings");
                } else {
                    preference = FlLocale.getString("Enforce_security_restrictions");
                }

                String target = permission.getName();
                String actions = permission.getActions();

                // Arguments follow the message key, separated by '#'. The operation-only form is
                // used when the permission has no actions.
                if (actions != null && actions.length() > 0) {
                    message = FlLocale.getErrorString("Security_preference_X_does_not_allow_Y_access_to_Z#" + preference + "#" + actions + "#" + target);
                } else {
                    message = FlLocale.getErrorString("Security_preference_X_does_not_allow_the_operation_Y#" + preference + "#" + target);
                }
            }
        } else if (throwable instanceof java.lang.OutOfMemoryError) {
            message = FlLocale.getErrorString("Out_of_memory");
        }

        return message;
    }

    /**
     * Throws a FlException with error "Internal_geometry_error" if the
     * given condition is false.
     *
     * @param logicalExpression
     */
    public static void assertValid(final boolean logicalExpression) {

        // Both assertValid overloads call throwInternalError directly, so the reporting caller
        // sits at the same stack depth for both.
        ErrorUtil.throwInternalError("", logicalExpression);
    }

    /**
     * Throws a FlException with error "Internal_geometry_error" and a custom
     * message if the given condition is false.
     *
     * @param logicalExpression
     * @param message
     */
    public static void assertValid(String message, final boolean logicalExpression) {

        ErrorUtil.throwInternalError(message, logicalExpression);
    }

    private static void throwInternalError(String specificMessageInfo, final boolean condition) {

        if (!condition) {
            // Index 0 is getStackTrace, 1 is throwInternalError, 2 is assertValid, and 3 is the
            // code that called assertValid.
            StackTraceElement peers[] = Thread.currentThread().getStackTrace();
            String errorInfo = "Internal_geometry_error";
            // The caller of assertValid
            StackTraceElement s = peers[3];

            String className = s.getClassName();
            // Keeps the last dot-separated segment: "a.b.Foo" gives "Foo", and a nested class
            // stays "Foo$Bar".
            String className2 = className.split("\\.")[className.split("\\.").length - 1];
            errorInfo += " in " + className2
                    + " at line " + s.getLineNumber();

            // A null or empty message adds no extra line.
            if (specificMessageInfo != null && !specificMessageInfo.equals("")) {
                errorInfo += "\n" + specificMessageInfo;
            }
            
            if (true) {
            	throw new FlException(errorInfo);
            }
        }
    }

}
