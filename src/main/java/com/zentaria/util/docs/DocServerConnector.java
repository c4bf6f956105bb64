/*
 * Starts and probes a documentation server and builds the URLs used to query it. startServer
 * launches the server through HelpServer, then polls it with tryConnect, which sends an
 * isconnected command to the search host and stores a localized error if it fails. That error and
 * any caller-set message live in two shared static fields. tryConnect, sendCommand and
 * getMessageHtml all read those fields, so once either field holds a message, commands are not
 * sent until clearMessages runs. URLs are assembled by buildUrl from the configured scheme, host,
 * port suffix and optional path, plus key/value query pairs.
 */
package com.zentaria.util.docs;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.HelpConstants;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DocServerConnector implements HelpConstants {

	// Number of connection attempts, configurable through the
	// cs.docserverconnectattempts system property.
	private static int connectAttempts;
	/**
	 * Set by setMessage. getMessageHtml shows it in preference to errorMessage.
	 */
	private static String customMessage;
	/**
	 * Holds the localized error from the last failed tryConnect. Only clearMessages resets it, so
	 * a later successful connection leaves it set.
	 */
	private static String errorMessage;

	static {
		String ca = System.getProperty("cs.docserverconnectattempts");
		// Only all-digit values are accepted, so values such as "-1", "" or "3 " fall back to 3
		// attempts.
		if (!FlStringUtil.isNullOrEmpty(ca) && ca.matches("[\\d]+")) {
			connectAttempts = Integer.valueOf(ca);
		} else {
			connectAttempts = 3;
		}
		customMessage = null;
		errorMessage = null;
	}

	/**
	 * Starts the documentation server for the current document root and connects
	 * to it. Returns the port if the server reported one, 0 for success, -1 for
	 * timeout/failure
	 */
	public static synchronized int startServer(boolean verbose) {
		return startServer(verbose, SystemUtil.enableHelpSearch());
	}

	public static synchronized int startServer(boolean verbose, boolean includeKey) {
		String docRoot = SystemUtil.getDocRoot();
		String key = includeKey ? SolrSecurityConfig.getKeyForName(docRoot) : null;
		String init = HelpServer.startHelp(docRoot, key);
		boolean ok = false;
		// A null reply polls with 5 s timeouts and the configured attempt count. A "Started on
		// port: " reply polls up to 10 times at 2 s without logging. Any other reply skips polling
		// and yields -1.
		if (init == null) {
			ok = tryConnect(5000, connectAttempts, verbose);
		} else if (init.startsWith("Started on port: ")) {
			ok = tryConnect(2000, 10, false);
			if (ok) {
				// For example, "Started on port: 8085" gives "8085" and the method returns 8085,
				// while a non-numeric tail falls through to return 0.
				String port = FlStringUtil.subStringAfterLast(init, ":").trim();
				if (port.matches("[\\d]+")) {
					return Integer.parseInt(port);
				}
			}
		}
		return ok ? 0 : -1;
	}

	/**
	 * Checks if a connection to the doc server can be established.
	 */
	public static synchronized boolean checkConnection() {
		// Returns false whenever a message is already stored, even if the server answers.
		return tryConnect(5000, connectAttempts, true);
	}

	/**
	 * Polls until a reply arrives, an unexpected error occurs, timed-out attempts reach
	 * connectionAttempts, or ten connections have been refused. The result is hasNoMessages, not
	 * the local ok flag.
	 */
	private static synchronized boolean tryConnect(int connectionTimeout, int connectionAttempts, boolean verbose) {
		int i;
		boolean ok = false;
		boolean err = false;
		String e = null;
		int connectException = 0;
		// This call resolves to the private two-String buildDocUrl overload, so the probe goes to
		// the search host as .../docserver/doc?command=isconnected.
		String cmnd = buildDocUrl("command", "isconnected");
		long s = System.currentTimeMillis();
		long connStart = System.currentTimeMillis();
		// i advances only on timeouts. A refused connection increments connectException instead,
		// so up to ten refusals can occur on top of the counted attempts.
		for (i = 0; i < connectionAttempts && connectException < 10;) {
			boolean ce = false;
			try {
				connStart = System.currentTimeMillis();
				LocalFileService.getInstance().readFileChunk(cmnd, connectionTimeout);
				long delta = System.currentTimeMillis();
				ok = true;
				if (verbose) {
					String port = getPortSuffix().length() == 0 ? "" : " using port " + SystemUtil.getDocPort();
					// The reported startup time is measured from s, taken before the first
					// attempt, not from connStart.
					String log = "Successfully established connection to documentation server on host "
							+ SystemUtil.getSolrHost() + port + ". Startup time: "
							+ (float) (delta - s) / (float) 1000 + " s.";
					CsPlugin.log(CsAbstractPlugin.LogLevel.INFO, log);
				}
				break;
			} catch (SocketTimeoutException e1) {
				// The warning names the next attempt number and is logged only when another
				// attempt will follow.
				if ((verbose) && (i < connectionAttempts - 1)) {
					long delta = System.currentTimeMillis();
					CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING,
							"Timeout occurred having waited " + (int) ((delta - s) / (float) 1000)
									+ " s for the documentation server to respond - retrying (attempt " + (i + 2) + " of "
									+ connectionAttempts + ").");
				}
				// The timeout text is kept as the cause in case no later attempt succeeds.
				e = e1.getLocalizedMessage();
			} catch (ConnectException e2) {
				// Only the first refusal is logged and has its text kept as the cause.
				if (connectException == 0) {
					CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING,
							"A ConnectException occurred - the remote process is not listening yet.");
					e = e2.getLocalizedMessage();
				}
				ce = true;
				long now = System.currentTimeMillis();
				Thread t = Thread.currentThread();
				synchronized (t) {
					try {
						// Wait for the rest of 500 ms since the attempt started.
						long waitTime = 500 - (now - connStart);
						// For example, a refusal 120 ms after connStart waits 380 ms, while one
						// that took 600 ms does not wait.
						if (waitTime > 0) {
							t.wait(waitTime);
						}
					} catch (InterruptedException ex) {
						// Ignore
					}
				}
			} catch (FlException | IOException e3) {
				// Any other error ends the attempts.
				err = true;
				if (getPortSuffix().isEmpty()) {
					CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR,
							"Failed to connect to documentation server on host {}.", SystemUtil.getSolrHost(), e3);
				} else {
					CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR,
							"Failed to connect to documentation server on host {} using port {}.",
							SystemUtil.getSolrHost(), SystemUtil.getDocPort(), e3);
				}
				// An FlException cause is described by niceString, and any other IOException by
				// its localized message.
				e = Optional.of(e3).filter(FlException.class::isInstance).map(FlException.class::cast)
						.map(FlException::niceString).orElseGet(e3::getLocalizedMessage);
				break;
			}

			// Refused connections are counted separately from the attempts.
			if (ce) {
				connectException++;
				continue;
			} else {
				i++;
				connectionTimeout += 0;
			}
		}
		// The give-up warning is skipped after an unexpected error, because that path has already
		// logged its own error.
		if (verbose && !ok && !err) {
			long delta = System.currentTimeMillis();
			String warning = "Gave up attempts to establish connection to the documentation server after "
					+ (int) ((delta - s) / (float) 1000) + " s.";
			CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, warning);
		}

		if (!ok) {
			// The cause text is appended to the key after '#' before lookup. With no cause, a
			// different key is used.
			String msg = "Failed_to_establish_a_connection_to_the_documentation_server_X_Try_the_online_help_preference_setting";
			if (e == null) {
				msg = "Failed_to_establish_a_connection_to_the_documentation_server_Try_"
						+ "the_online_help_preference_setting";
			} else {
				msg += "#" + e;
			}
			errorMessage = FlLocale.getErrorString(msg);
		}

		return hasNoMessages();
	}

	/**
	 * Clears all stored messages.
	 */
	public static void clearMessages() {
		customMessage = null;
		errorMessage = null;
	}

	/**
	 * Stores the provided message.
	 */
	public static void setMessage(String message) {
		customMessage = message;
	}

	/**
	 * Returns an HTML formatted string representing either the last message stored
	 * or if none where stored the last occurred error.
	 */
	public static String getMessageHtml() {
		if (hasNoMessages()) {
			return null;
		}
		// A custom message takes precedence over the error message, and newlines in either become
		// <br/> after the wrapping is added.
		String message = hasNoCustomMessage() ? errorMessage : customMessage;
		return ("<html><span style=\"font-family: Segoe UI,Verdana,Arial,Helvetica;font-size: 9pt;\">" + message
				+ "</span></html>")
				// Replace New Line with HTML equivalent.
				.replace("\n", "<br/>");
	}

	/**
	 * Returns true if no custom message has been stored.
	 */
	public static boolean hasNoCustomMessage() {
		return customMessage == null ? true : false;
	}

	/**
	 * Returns true if there where no errors and no custom message has been stored
	 */
	public static boolean hasNoMessages() {
		return customMessage == null && errorMessage == null ? true : false;
	}

	public static String runCommand(String command) {
		return sendCommand(command);
	}

	public static String getTopicPage(String topic) {
		String url = buildTopicUrl(true, null, topic, null, true);
		// The gettopic reply is compared with the page-not-found path, so a missing topic yields
		// null.
		return "/com.zentaria.help.zentaria/helpdesk/page_not_found.html".equals(url) ? null : url;
	}

	public static String buildTopicUrl(boolean helpTopic, String browserId, String topic, String prefix,
			boolean useFallback, String... prioritize) {
		List<String> params = new ArrayList<String>();
		// A trailing "@@" is stripped and turned into appendmarker=true, so "intro@@" is sent as
		// topic=intro.
		if (topic.endsWith("@@")) {
			params.add("appendmarker");
			params.add("true");
			topic = topic.substring(0, topic.length() - "@@".length());
		}
		params.add("topic");
		params.add(topic);
		params.add("prefix");
		// A null prefix is dropped by buildUrl, so no prefix pair is sent.
		params.add(prefix);
		if (useFallback) {
			params.add("supportsfallback");
			params.add("true");
		}
		if (prioritize.length > 0) {
			params.add("prioritize");
			params.add(FlStringUtil.delimitedString(prioritize, ","));
		}
		params.add("type");
		params.add(helpTopic ? "help" : "exthelp");
		if (browserId != null) {
			params.add("browserid");
			params.add(browserId);
		}
		// Line breaks are removed from the reply, so a reply ending in a newline still matches the
		// page-not-found path in getTopicPage.
		return sendCommand("gettopic", params.toArray(new String[params.size()])).replace("\r", "").replace("\n", "");
	}

	/**
	 * A '#' in the file part marks the fragment, which is appended after a '$'.
	 * An even number of query parameters is appended as a query.
	 */
	public static String buildDocUrl(String filesOrFragment, String... fragmentAndQuery) {
		int fragmentPosition = filesOrFragment.lastIndexOf('#');
		StringBuilder sb = new StringBuilder(buildServerUrl(SystemUtil.getDocHost()));
		sb.append("/docserver/#!");
		// For example, "a/b.html#sec" becomes .../docserver/#!a/b.html$sec, and a trailing '#', as
		// in "a/b.html#", is dropped with nothing after it.
		if (fragmentPosition == -1) {
			sb.append(filesOrFragment);
		} else {
			sb.append(filesOrFragment, 0, fragmentPosition);
			if (fragmentPosition + 1 < filesOrFragment.length()) {
				sb.append('$').append(filesOrFragment.substring(fragmentPosition + 1));
			}
		}
		// Query pairs are added only when their count is even and non-zero. buildQuery leaves
		// their values unencoded.
		if (fragmentAndQuery.length > 0 && (fragmentAndQuery.length & 1) == 0) {
			sb.append(buildQuery(fragmentAndQuery));
		}
		return sb.toString();
	}

	public static String buildQuery(String... queryParameters) {
		return buildUrl(null, queryParameters);
	}

	public static String getDocPath(String docRoot) {
		// Only the fixed relative part has its '/' replaced by the client separator; docRoot is
		// used as given.
		return docRoot + "/help/wtpwebapps/ROOT/doc/".replace("/", SystemUtil.getClientFileSeparator());
	}

	/**
	 * Returns true if the location is a valid doc root.
	 */
	public static boolean isDocAvailable(String docRoot) {
		String docPath = getDocPath(docRoot);
		return FileManagerUtil.isAbsoluteFile(docPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
	}

	/**
	 * Returns an Help Desk URL with an optional query based on the given query
	 * parameters. The target "_self" adds no pdftarget parameter.
	 */
	public static String getHelpdeskUrl(String target, String... queryParameters) {
		// For example, getHelpdeskUrl("_blank", "a", "1") passes pdftarget=_blank&a=1. An odd
		// number of query parameters is ignored, leaving only pdftarget.
		String[] params = "_self".equals(target) ? new String[0] : new String[] { "pdftarget", target };
		if (queryParameters.length > 0 && (queryParameters.length & 1) == 0) {
			params = FlStringUtil.merge(params, queryParameters);
		}
		return buildDocUrl("/com.zentaria.help.zentaria/helpdesk/helpdesk.html", params);
	}

	/**
	 * Tell doc server that the view has closed.
	 */
	public static void viewClosed() {
		try {
			sendCommand("viewclosed");
		} catch (Throwable e) {
			// Ignore
		}

	}

	/**
	 * Tell doc server to refresh
	 */
	public static void refreshDocs(int numberOfUpdatedFiles) {
		if (SystemUtil.isOnlineDoc() || numberOfUpdatedFiles <= 0) {
			return;
		}

		try {
			sendCommand("refresh");
		} catch (Throwable e) {
			// Ignore
		}
	}

	/**
	 * Contacts the search host only while no message is stored. Otherwise, or on IOException, it
	 * returns an empty string. Pairs pass through buildUrl, so a null value drops its pair.
	 */
	private static String sendCommand(String command, String... extraParamKeysAndValues) {
		if (hasNoMessages()) {
			String url = buildSolrUrl(FlStringUtil.merge(new String[] { "command", command }, extraParamKeysAndValues));
			try {

				return LocalFileService.getInstance().readFileChunk(url, 0);
			} catch (IOException e) {

				CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR,
						"Failed to retrieve information from the documentation server for command '%s'.", command, e);
			}
		}
		return "";
	}

	private static String buildServerUrl(String host) {
		return SystemUtil.getDocScheme() + "://" + host + getPortSuffix() + getDocPathFor(host);
	}

	private static String getPortSuffix() {
		// An empty configured port adds no ":port" part, so the scheme's default port applies.
		return "".equals(SystemUtil.getDocPort()) ? "" : ":" + SystemUtil.getDocPort();
	}

	private static String getDocPathFor(String host) {
		// Only this one host gets the version name as an extra path segment.
		return "docs.vendor.example".equals(host) ? String.valueOf('/') + SHORT_VERSION_NAME : "";
	}

	/**
	 * Returns the doc host URL /docserver/doc?key=value
	 */
	public static String getDocUrl(String key, String value) {
		// Targets the doc host with URL-encoded values, unlike the private two-String buildDocUrl,
		// which targets the search host.
		return buildDocUrl(new String[] { key, value });
	}

	/**
	 * Returns the doc host URL /docserver/doc?key=value
	 */
	public static String getDocUrl(String key, String value, boolean useFallback) {
		if (useFallback) {
			return buildDocUrl(new String[] { key, value, "supportsfallback", "true" });
		}
		return getDocUrl(key, value);
	}

	private static String buildDocUrl(String key, String value) {
		return buildSolrUrl(new String[] { key, value });
	}

	private static String buildDocUrl(String[] queryParameters) {
		return buildUrl(SystemUtil.getDocHost(), queryParameters);
	}

	private static String buildSolrUrl(String[] queryParameters) {
		return buildUrl(SystemUtil.getSolrHost(), queryParameters);
	}

	/**
	 * With a host, the path /docserver/doc is added and values are URL-encoded. With a null host,
	 * only the '?'-prefixed query is built, with raw values. Pairs with a null value are skipped,
	 * and a trailing unpaired key is ignored.
	 */
	private static String buildUrl(String host, String[] queryParameters) {
		StringBuilder sb = new StringBuilder();
		if (host != null) {
			sb.append(buildServerUrl(host)).append("/docserver/doc");
		}
		if (queryParameters.length > 1) {
			sb.append('?');
		}
		for (int i = 0; i < queryParameters.length - 1; i += 2) {
			if (queryParameters[i + 1] != null) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(queryParameters[i]).append('=').append(host == null ? queryParameters[i + 1] : encodeQueryValue(queryParameters[i + 1]));
			}
		}
		return sb.toString();
	}

	private static String encodeQueryValue(String value) {
		try {
			// Form encoding in UTF-8, so a space becomes '+' and '/' becomes %2F.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Returns true if the request was handled
	 */
	public static boolean isHandled(String string) {
		return string.startsWith("DSHANDLED");
	}

}
