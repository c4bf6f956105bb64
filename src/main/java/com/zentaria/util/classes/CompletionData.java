package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.XmlUtils;

import java.io.File;
import java.io.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merges the children of every ZENTARIACompletionData root in the data directory's XML files into
 * one element, cached for the whole process.
 */
public class CompletionData {
    public static final String rootTagName = "ZENTARIACompletionData";

    // Cached data and methods to handle it.
    private static Element cached = null;
    private static boolean loaded = false;
    private static volatile boolean loading = false;

    /**
     * The method is synchronized, so other callers block on the class monitor while the first
     * caller loads.
     */
    public static synchronized Element get() {
        if (!loaded) {
            if (!loading) {
                load();
            }

            // Wait in case of other loading thread.
            final int MAX_ALLOWED_LOADING_TIME = 120 * 1000;
            final int LOOP_DELAY_MS = 200;
            int counter = 0;
            // The wait is bounded to 600 pauses of 200 ms, about two minutes, after which the
            // cached value is returned as it stands.
            while (loading && counter++ < MAX_ALLOWED_LOADING_TIME / LOOP_DELAY_MS) {
                pause(LOOP_DELAY_MS);
            }
        }

        return cached;
    }

    private static void load() {
        try {
            loading = true;

            // Build completion data and cache it.
            cached = buildData();
        } finally {
            // Set even when building throws, so loading is never retried and later calls return
            // the cached null.
            loaded = true;
            loading = false;
        }
    }

    private static void pause(int millis) {
        Thread t = Thread.currentThread();
        synchronized (t) {
            try {
                // Only the timeout or an interrupt ends the wait. An interrupt is swallowed and
                // its flag is lost.
                t.wait(millis);
            } catch (InterruptedException ignored) {
                // Do nothing.
            }
        }
    }

    private static Element buildData() {
        // Load all xml files in directory for completion data, producing element tree to return.
        String completionDataDir = System.getProperty("cs.completiondatadir",
                SystemUtil.getCsRoot() + File.separator + "data" + File.separator + "completion"
                        + File.separator);

        // Build a single document containing the root tag and any valid data from data files in a data
        // directory.
        File dataDir = new File(completionDataDir);
        if (!dataDir.isDirectory()) {
            FlLogger.warning("Completion data directory not found at path " + completionDataDir + ".");
            return null;
        }

        Document targetDocument = XmlUtils.createEmptyDocument();
        if (targetDocument != null) {
            Element targetRootElement = targetDocument.createElement(rootTagName);

            // Accepts only regular files whose extension is xml in any case. Subdirectories are
            // not scanned.
            File[] dataFiles = dataDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isFile()) {
                        String ext = FlStringUtil.getExtension(pathname.getName(), FileType.IOType.FILE);
                        if ("xml".equalsIgnoreCase(ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            if (dataFiles.length == 0) {
                FlLogger.warning(
                        "No completion data XML files found in the directory " + completionDataDir + ".");
                return null;
            }

            boolean allFilesInvalid = true;
            for (File dataFile : dataFiles) {
                Document document = XmlUtils.readDocumentFromUri(dataFile.getAbsolutePath());
                // A file that cannot be read is skipped without a warning.
                if (document == null) {
                    continue;
                }

                // Find all roots, should be one, but just in case there are multiple allow it.
                NodeList rootList = document.getElementsByTagName(rootTagName);

                // Create one node inside target root for each child tree in all of these roots.
                boolean foundRoot = false;
                for (int i = 0; i < rootList.getLength(); ++i) {
                    Element rootElement = (Element) rootList.item(i);
                    // A root with no children does not count as found for this file.
                    if (rootElement == null || !rootElement.hasChildNodes()) {
                        continue;
                    }

                    foundRoot = true;
                    NodeList childList = rootElement.getChildNodes();
                    for (int j = 0; j < childList.getLength(); ++j) {
                        Node sourceNode = childList.item(j);
                        // The deep import is needed because appendChild only accepts nodes owned
                        // by targetDocument.
                        Node importedNode = targetDocument.importNode(sourceNode, true);
                        targetRootElement.appendChild(importedNode);
                    }
                }

                if (foundRoot) {
                    allFilesInvalid = false;
                } else {
                    FlLogger.warning("Found no valid " + rootTagName + " element in XML-file "
                            + dataFile.getAbsolutePath() + ".");
                }
            }

            // Returns null if no file contributed a non-empty root.
            if (allFilesInvalid) {
                FlLogger.warning("XML-files in directory " + completionDataDir + " contained no valid data.");
                return null;
            }

            // The element belongs to targetDocument but is never attached as its document element.
            return targetRootElement;
        }
        FlLogger.warning("Failed to create document for completion data.");
        return null;
    }
}
