/*
 * Turns a local file path or a loosely written web address into a URL. toUrl detects the scheme,
 * extracts any host, keeps the SystemUtil.getCsRoot prefix whole, splits off fragment and query,
 * and builds the result with the multi-argument URI constructor, which percent-encodes illegal
 * characters. toUrlString returns that URL's text or, failing that, the input unchanged.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlUtil {

    public final static String htmlMetaTag = "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>";
    public final static String inlineStyle = "style=\"color: red; font-family: Verdana,Arial,Helvetica;font-size: 10pt;\"";

    public static String toUrlString(String localName) {
        try {
            return toUrl(localName).toString();
        } catch (MalformedURLException e) {
            return localName;
        }
    }

    public static URL toUrl(String localName) throws MalformedURLException {

        String protocol = null;
        String hostName = null;
        String absolutePath = "";
        String query = null;
        String ref = null;
        boolean keepEscapes = true;

        String csRoot;

        String startName = localName;
        // Converting backslashes makes Windows paths such as C:\docs\a.html parse like URL paths.
        localName = localName.replace('\\', '/');
        csRoot = SystemUtil.getCsRoot();

        if (localName.startsWith("http:")) {
            // already a url
            protocol = "http";
            localName = localName.replaceFirst("http\\:", "");
        } else if (localName.startsWith("https:")) {
            // already a url
            protocol = "https";
            localName = localName.replaceFirst("https\\:", "");
        } else if (localName.startsWith("www.")) {
            // no protocol
            protocol = "http";
            localName = "//" + localName;
        } else if (localName.startsWith("file:")) {
            // already a file:/// url
            protocol = "file";
            localName = localName.replaceFirst("file\\:", "");
        } else {
            protocol = "file";
            keepEscapes = false;
        }
        csRoot = csRoot.replace('\\', '/');

        // Splits a "//host/rest" prefix; for example, "//example.org/docs/x" gives host
        // example.org and path docs/x.
        if (localName.startsWith("//")) {
            localName = localName.substring(2);
            String[] split = localName.split("/", 2);
            hostName = split[0];
            if (split.length > 1)
                localName = split[1];
            else
                localName = "";
        }

        if (protocol.equals("file")) {
            // first check hostName for cs root, then path
            if (hostName != null && csRoot.startsWith("//" + hostName))
                csRoot = csRoot.substring(hostName.length() + 2);
            int cs_root_index = localName.indexOf(csRoot);
            if (cs_root_index >= 0) {
                absolutePath += csRoot;
                localName = localName.substring(cs_root_index + csRoot.length());
            }
        }

        String[] split = localName.split("\\#", 2);
        localName = split[0];
        if (split.length > 1)
            ref = split[1];

        split = localName.split("\\?", 2);
        localName = split[0];
        if (split.length > 1)
            query = split[1];

        absolutePath += localName;
        // The URI constructor rejects a relative path when a scheme and host are given, so
        // "C:/docs/a.html" becomes "/C:/docs/a.html".
        if (!absolutePath.startsWith("/"))
            absolutePath = "/" + absolutePath;

        try {

            URI uri = new URI(protocol, null, hostName, -1, absolutePath, query, ref);
            // For input that already was a URL, the constructor's %25 is turned back into '%' so
            // existing escapes such as %20 survive.
            if (keepEscapes)
                uri = new URI(uri.toString().replace("%25", "%"));
            return uri.toURL();

        } catch (MalformedURLException | URISyntaxException e) {

            // Fall back to a URL of the original string.
            return new URL(startName);
        }
    }

}
