/*
 * Builds HTML pages for images and WebM videos, writes them to temporary files and passes them, or
 * plain paths and URLs, to TransferPayload.add for display. Pages are displayed through
 * saveFileCopy or openPath. When SystemUtil.isRWT() is true, the file is copied into the app docs
 * directory and its URL is passed on. Otherwise the file is moved or copied to a resolved target
 * and that path is passed on. showImagePage and showVideoPage write markup with HtmlWriter,
 * matching each beginTag or openTag with one closeTag in reverse order, and the video page builds
 * its player in embedded JavaScript whose text values go through escapeJs.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.classes.HtmlWriter;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.datatransfer.TransferPayload;
import com.zentaria.util.interfaces.FileSystemService;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * All members are static and the only fields are string constants, so calls share no mutable state
 * and need no set-up order.
 */
public class MediaPlayerHtml {

    public static final String AVI_MIME_TYPE = "video/x-msvideo";
    public static final String MEDIA_PLAYER_BASE_URL = "http://www.microsoft.com/Windows/MediaPlayer/";
    /**
     * Used as the classid attribute value in mediaPlayerParams.
     */
    public static final String MEDIA_PLAYER_CLASS_ID = 
        "clsid:22d6f312-b0f6-11d0-94ab-0080c74c7e95";
    /**
     * Used as the codebase attribute value in mediaPlayerParams, including the part after '#'.
     */
    public static final String MEDIA_PLAYER_CODEBASE = 
        "http://activex.microsoft.com/activex/controls/mplayer/en/nsmp2inf.cab#Version=6,4,7,1112";

    // Default web site.
    public static final String ZENTARIA_URL = 
        "https://www.vendor.example/";

    /**
     * Opens the HTML page at the specified path.
     * 
     */
    public static void openPath( String path ) {
        // Under RWT the page must be reachable by URL, so it is copied into the app docs directory
        // first; otherwise the given path is passed on as is, with no copy.
        if( SystemUtil.isRWT() ) {
            //Copy the file to the app docs directory and open it by URL.
            openAppDocCopy( path );
        } else {
            TransferPayload.add( path );
        }
    }

    /**
     * Saves a copy of the HTML page at the specified path and returns the path
     * of the saved copy.
     * 
     */
    public static String saveFileCopy( String path, String targetPath ) {
        File source = new File( path );
        // A missing or unreadable source ends the method before any copy, move or display, and the
        // caller gets null instead of a path.
        if( !source.canRead() ) {
            return null; // no copy to be saved
	}
        // Made absolute so the equality checks against the target compare full paths; for example,
        // 'a.html' with working directory '/w' becomes '/w/a.html'.
        path = source.getAbsolutePath();

        // Read once; the same flag picks both the default target and whether the source is moved
        // or only stored below.
        boolean fileManager = FileManagerUtil.isFileManagerActive();
        //Without a target, use the source path or its name.
        if (targetPath == null || targetPath.length() == 0) {
            // Example: source '/tmp/x1.html' with an empty target gives '/tmp/x1.html' under the
            // file manager, so the later move is skipped, and 'x1.html' otherwise.
            targetPath = fileManager ? path : source.getName();
        }

        // Computed before the RWT check, but only the non-RWT branch reads it.
        boolean localTarget = LocalFileService.getInstance().isSameLocation(targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        if( SystemUtil.isRWT() ) {
            //Copy the file to the app docs directory and open it by URL.
            openAppDocCopy( path );
            // Under RWT the return value is the absolute source path, not the app docs copy, and
            // the caller's targetPath is discarded.
            targetPath = path;
        } else {
            //Resolve the target path.
            if( localTarget ) {
                // A target in the local location is replaced by its canonical form, so the later
                // path.equals check can spot a target that is the source itself.
                targetPath = FileManagerUtil.getCanonicalPathOf(targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
            } else if (fileManager && source.getName().equals(targetPath)) {
                //If file manager and only a name is given, use the same dir.
                targetPath = path;
            } else {
                // Otherwise only the title returned by getFileTitle is kept as the target.
                targetPath = LocalFileService.getInstance().getFileTitle(targetPath);
            }

            //Move (file manager) or copy the file to the target.
            if (fileManager) {
                // copyOk starts true so that a target equal to the source counts as done without
                // any copy.
                boolean copyOk = true;
                boolean deleteOk = false;
                // Skipping equal paths avoids copying a file onto itself and then deleting it.
                if (!path.equals(targetPath)) {
                    try {
                        FlFileUtil.copyFile(source, new File(targetPath));
                        // The source is deleted only after the copy returned normally, which turns
                        // the copy into a move; a failed delete leaves both files, and only
                        // deleteOk records it.
                        deleteOk = source.delete();
                    } catch (IOException ex) { //Use original file, just show.
                        // On IOException the source stays where it was and is the file that gets
                        // displayed.
                        copyOk = false;
                    }
                }

                // Only copyOk changes the displayed path: after a failed copy deleteOk is still
                // false, so path stays the source.
                if (copyOk || deleteOk) {
                    if (copyOk) { //Show the target once the copy succeeded.
                        path = targetPath;
                    }
                }
            } else {
                // Outside the file manager the source is stored to the target through
                // FileManagerUtil, and this method does not delete the source itself.
                FileManagerUtil.storeFile(source, targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
                path = targetPath;
            }

            // Whichever path was settled on above is passed to TransferPayload.add for display.
            TransferPayload.add( path );
        }

        // The resolved target is returned even when a file-manager copy failed and the source was
        // displayed instead.
        return targetPath;
    }

    /**
     * Shared by openPath and saveFileCopy under RWT: it passes the app docs URL of a fresh copy,
     * not a file path, to TransferPayload.add.
     */
    private static void openAppDocCopy( String path ) {
        TransferPayload.add(copyToAppDocsUrl(path));
    }

    /**
     * Keeps only the source file name and resolves it inside SystemUtil.getAppDocsPath(). It
     * stores the file there and builds the URL from the app docs URL path, a '/', and the stored
     * name encoded as one URI path segment. The name is read back from the resolved target rather
     * than the source, so the URL matches the file that resolvePath placed. Example: '/tmp/clip
     * one.html' is stored as 'clip one.html' in the app docs directory, and the URL ends in '/'
     * plus the encoded form of that name.
     */
    public static String copyToAppDocsUrl( String path ) {
        File source = new File( path );
        String targetPath = source.getName();
        targetPath = FileManagerUtil.resolvePath(SystemUtil.getAppDocsPath(), targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        FileManagerUtil.storeFile(source, targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
        return SystemUtil.getAppDocsURLPath() + "/" +
                FlStringUtil.encodeURIPathSegment(FileManagerUtil.getFileNameOf(targetPath, FileSystemService.NO_CONTEXT_SCHEMES_MSG));
    }

    /**
     * Opens the specified URL.
     * 
     */
    public static void openExternal(String url) {
        // The URL goes to TransferPayload.add unchanged; unlike openPath, there is no RWT branch
        // and no copy.
        TransferPayload.add(url);
    }

    /**
     * Shows a simple HTML page on the screen with the specified page title and
     * image.
     * 
     */
    public static void showImagePage(String src, String title, int width, int height) {
        // An IOException from building or writing the page ends the method with nothing displayed.
        try {
            // In each section below, every beginTag or openTag is matched by one closeTag, taken
            // in reverse order.
            HtmlWriter htmlWriter = new HtmlWriter();
            htmlWriter.beginTag("html");
            htmlWriter.beginTag("head");
            // The head opens html, head, meta and title; the next three closeTag calls end title,
            // meta and head, leaving html open for the body.
            htmlWriter.openTag("meta", new String[] {"http-equiv", "Content-Type", "content", "text/html;charset=utf-8"});
            htmlWriter.beginTag("title");
            htmlWriter.writeText(title);
            htmlWriter.closeTag();
            htmlWriter.closeTag();

            htmlWriter.closeTag();

            htmlWriter.beginTag("body");
            // The image sits in a centered paragraph.
            htmlWriter.beginTagWithAttribute("p", "align", "center");

            // alt is left empty, and width and height come straight from the arguments; for
            // example, 320 and 240 become the strings '320' and '240'.
            htmlWriter.openTag("img", new String[] {"src", src, "alt", "", "width", String.valueOf(width), "height", String.valueOf(height)});
            // These four closes end img, p, body and html, in that order.
            htmlWriter.closeTag();
            htmlWriter.closeTag();
            htmlWriter.closeTag();
            htmlWriter.closeTag();

            String htmlCode = htmlWriter.toString();

            // The markup goes to a new temp file with an .html suffix, which saveFileCopy then
            // uses as its source path.
            String filePath = SystemUtil.getTempFilePath(".html");
            Writer buffIn = FlFileUtil.openWriter(filePath);
            buffIn.write(htmlCode);
            // The writer is closed before saveFileCopy reads the file, so the file holds the whole
            // page when it is copied.
            buffIn.close();

            // An empty title would give the target '.html', so 'image' is used instead, giving
            // 'image.html'.
            if (title.length() == 0) title = "image";
            // The returned target is not needed, because saveFileCopy displays the page itself.
            saveFileCopy(filePath, title + ".html");
        } catch (IOException ex) {
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value stays null, and string concatenation in showVideoPage then writes the word
        // null into the script.
        if (value == null) return null;
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. '<' becomes \x3C, so a value containing </script> cannot end the
        // script element. Example: It's becomes It\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3C");
    }

    /**
     * Shows a simple HTML page on the screen with the specified video.
     * 
     */
    public static void showVideoPage(String src, String title, int width, int height,
                                     String absoluteSrc, String codec) {
        // Because Throwable is caught below, any failure while building, writing or saving the
        // page, runtime exceptions included, ends in openExternal(absoluteSrc).
        try {
            // Backslashes become '/', so 'C:\v\clip.webm' turns into 'C:/v/clip.webm', giving name
            // 'clip.webm' and directory 'C:/v'.
            String absoluteSrcN = absoluteSrc.replaceAll("\\\\", "/");
            String name = absoluteSrcN.substring(absoluteSrcN.lastIndexOf("/")+1, absoluteSrcN.length());
            // With no '/' at all, lastIndexOf returns -1, substring(0, -1) throws, and the catch
            // below falls back to opening absoluteSrc directly.
            String directory = absoluteSrcN.substring(0, absoluteSrcN.lastIndexOf("/"));
            String script = "" +
            "  var   \n" +
            "      width = '" + width + "',\n" +
            "      height = '" + height + "',\n" +
            "      title = '" + escapeJs(title) + "',\n" +
            "      codec = '" + escapeJs(codec) + "',\n" +
            "      name = '" + escapeJs(name) + "',\n" +
            "      directory = '" + escapeJs(directory) + "',\n" +
            "      path = directory + '/' + name,\n" +
            "      src = 'file:///' + path;\n" +
            "  var body = document.getElementsByTagName('BODY')[0];\n" +
            "  var stats = document.createElement('div');\n" +
            "  stats.setAttribute('class', 'stats');\n" +
            "  body.appendChild(stats);\n" +
            "  var video = document.createElement('video');\n" +
            "  video.setAttribute('title', title);\n" +
            "  video.setAttribute('width', width);\n" +
            "  video.setAttribute('height', height);\n" +
            "  video.setAttribute('src', src);\n" +
            "  video.setAttribute('controls', '');\n" +
            "  video.setAttribute('type', 'video/webm');\n" +
            "  \n" +
            " video.loop = false;\n" +
            "  function toggleLoop() {\n" +
            "    if( video.loop === false ) {\n" +
            "      video.loop = true;\n" +
            "    } else {\n" +
            "      video.loop = false;\n" +
            "    }\n" +
            "  }\n" +
            "  var loop = document.createElement('label');\n" +
            "  loop.setAttribute('class', 'font noselect');\n" +
            "  loop.setAttribute('style', 'float: right; margin-top: 5px;');\n" +
            "  loop.textContent = 'Loop:';\n" +
            "  var loopBox = document.createElement('input');\n" +
            "  loopBox.setAttribute('style', 'vertical-align: middle;');\n" +
            "  loopBox.setAttribute('type', 'checkbox');\n" +
            "  loopBox.addEventListener('click', function(event) {\n" +
            "    toggleLoop();\n" +
            "  });\n" +
            "  loop.appendChild(loopBox);\n" +
            "  var loopCheckerStarted = false;\n" +
            "  var loopCheckerTimeout;\n" +
            "  function loopCheck() {\n" +
            "    if( loopBox.value != video.loop ) {\n" +
            "      loopBox.checked  = video.loop;\n" +
            "      loopBox.value  = video.loop;\n" +
            "    } \n" +
            "  }\n" +
            "  function loopChecker() {\n" +
            "    loopCheckerStarted = true;\n" +
            "    loopCheck();\n" +
            "    loopCheckerTimeout = setTimeout(loopChecker, 500);\n" +
            "  }\n" +
            "  \n" +
            "  var playback = document.createElement('label');\n" +
            "  playback.setAttribute('class', 'font noselect');\n" +
            "  playback.setAttribute('style', 'float: right; margin-top: 5px; margin-right: 5px;');\n" +
            "  playback.textContent = 'Speed:';\n" +
            "  \n" +
            "  var playbackRate = document.createElement('select');\n" +
            "  playbackRate.setAttribute('class', 'font');\n" +
            "  playbackRate.setAttribute('class', 'font noselect');\n" +
            "  playbackRate.setAttribute('style', 'float: right; margin-top: 5px; margin-right: 20px;');\n" +
            " \n" +
            "  var x0_1 = document.createElement('option');\n" +
            "  x0_1.value = '0.1';\n" +
            "  x0_1.textContent = '0.1x';\n" +
            "  playbackRate.appendChild(x0_1);\n" +
            "  \n" +
            "  var x0_25 = document.createElement('option');\n" +
            "  x0_25.value = '0.25';\n" +
            "  x0_25.textContent = '0.25x';\n" +
            "  playbackRate.appendChild(x0_25); \n" +
            " \n" +
            "  var x0_5 = document.createElement('option');\n" +
            "  x0_5.value = '0.5';\n" +
            "  x0_5.textContent = '0.5x';\n" +
            "  playbackRate.appendChild(x0_5);\n" +
            " \n" +
            "  var x1_0 = document.createElement('option');\n" +
            "  x1_0.value = '1';\n" +
            "  x1_0.textContent = '1.0x';\n" +
            "  playbackRate.appendChild(x1_0);\n" +
            " \n" +
            "  var x1_5 = document.createElement('option');\n" +
            "  x1_5.value = '1.5';\n" +
            "  x1_5.textContent = '1.5x';\n" +
            "  playbackRate.appendChild(x1_5);\n" +
            " \n" +
            "  var x2_0 = document.createElement('option');\n" +
            "  x2_0.value = '2';\n" +
            "  x2_0.textContent = '2.0x';\n" +
            "  playbackRate.appendChild(x2_0);\n" +
            "  \n" +
            "  var custom = document.createElement('option');\n" +
            "  custom.setAttribute('id', 'custom');\n" +
            "  custom.value = 'Custom';\n" +
            "  custom.textContent = 'Custom';\n" +
            " \n" +
            "  var customAdded = false;\n" +
            "  var playbackRateCheckerStarted = false;\n" +
            "  var playbackRateCheckerTimeout;\n" +
            "  function playbackRateCheck() {\n" +
            "    if( playbackRate.options[playbackRate.selectedIndex].value != video.playbackRate ) {\n" +
            "   var found = false;\n" +
            "   for(var i = 0; i < playbackRate.options.length; i++) {\n" +
            "        if( playbackRate.options[i].value == video.playbackRate ) {\n" +
            "          playbackRate.selectedIndex = i;\n" +
            "     found = true;\n" +
            "     break;\n" +
            "        }\n" +
            "      }\n" +
            "   if( !found ) {\n" +
            "   playbackRate.appendChild(custom);\n" +
            "   customAdded = true;\n" +
            "   playbackRate.selectedIndex = playbackRate.options.length - 1;\n" +
            "   video.defaultPlaybackRate = video.playbackRate;\n" +
            "   } else {\n" +
            "     playbackRate.value = video.playbackRate;\n" +
            "   if( customAdded ) { \n" +
            "     playbackRate.removeChild(custom);\n" +
            "     customAdded = false;\n" +
            "     }\n" +
            "   }\n" +
            "    } \n" +
            "  }\n" +
            "  \n" +
            "  function playbackRateChecker() {\n" +
            "    playbackRateCheckerStarted = true;\n" +
            "    playbackRateCheck();\n" +
            "    playbackRateCheckerTimeout = setTimeout(playbackRateChecker, 200);\n" +
            "  }\n" +
            "  \n" +
            "  playbackRate.selectedIndex = 3;\n" +
            "  video.playbackRate = '1';\n" +
            "  video.defaultPlaybackRate = '1';\n" +
            "  playbackRate.addEventListener('click', function(event) {\n" +
            " if( playbackRate.options[playbackRate.selectedIndex].value != 'Custom' ) {\n" +
            "   if( customAdded ) { \n" +
            "   playbackRate.removeChild(custom);\n" +
            "     customAdded = false;\n" +
            "   }\n" +
            "   video.playbackRate = playbackRate.options[playbackRate.selectedIndex].value;\n" +
            "   video.defaultPlaybackRate = playbackRate.options[playbackRate.selectedIndex].value;\n" +
            " }\n" +
            "  });\n" +
            "  \n" +
            "  function handleClickOutside() {\n" +
            "    loopCheck();\n" +
            "    clearTimeout(loopCheckerTimeout);\n" +
            "    loopCheckerStarted = false;\n" +
            " \n" +
            " playbackRateCheck();\n" +
            " clearTimeout(playbackRateCheckerTimeout);\n" +
            "    playbackRateCheckerStarted = false;\n" +
            "  }\n" +
            "  \n" +
            "  body.addEventListener('click', function(event) {\n" +
            "    handleClickOutside();\n" +
            "  });\n" +
            "  \n" +
            "  video.addEventListener('contextmenu', function(event) {\n" +
            "    if( !loopCheckerStarted ) {\n" +
            "      loopChecker();\n" +
            "    }\n" +
            "    if( !playbackRateCheckerStarted ) {\n" +
            "      playbackRateChecker();\n" +
            "    }\n" +
            "  });  \n" +
            "   \n" +
            "  var info = document.createElement('div');\n" +
            "  info.setAttribute('class', 'info noselect');\n" +
            "  var infoLabel = document.createElement('div');\n" +
            "  infoLabel.setAttribute('class', 'font');\n" +
            "  var playerWrapper = document.createElement('div');\n" +
            "  playerWrapper.setAttribute('class', 'wrapper noselect');\n" +
            "  playerWrapper.style.maxWidth = (width*1.25) + 'px';\n" +
            "  playerWrapper.style.maxHeight = (height*1.25) + 'px';\n" +
            "  \n" +
            "  var player = document.createElement('div');\n" +
            "  player.setAttribute('class', 'player');\n" +
            "  playerWrapper.appendChild(player);\n" +
            "  var canPlayVp8 = false;\n" +
            "  var canPlayVp9 = false;\n" +
            "  if( codec === 'vp9' ) {\n" +
            "    canPlayVp9 = '' !== video.canPlayType('video/webm; codecs=\"vp9\"');\n" +
            "    if( !canPlayVp9 ) {\n" +
            "      infoLabel.textContent = 'Unfortunately, your browser does not support playback of the VP9 codec.';\n" +
            "      info.appendChild(infoLabel);\n" +
            "      body.appendChild(info);\n" +
            "    } else {\n" +
            "      player.appendChild(video);\n" +
            "      player.appendChild(loop);\n" +
            "   player.appendChild(playbackRate);\n" +
            "   player.appendChild(playback);\n" +
            "      body.appendChild(playerWrapper);\n" +
            "    }\n" +
            "  } else {\n" +
            "    canPlayVp8 = '' !== video.canPlayType('video/webm; codecs=\"vp8\"');\n" +
            "    if( !canPlayVp8 ) {\n" +
            "      infoLabel.textContent = 'Unfortunately, your browser does not support playback of the VP8 codec.';\n" +
            "      info.appendChild(infoLabel);\n" +
            "      body.appendChild(info);\n" +
            "    } else {\n" +
            "      player.appendChild(video);\n" +
            "      player.appendChild(loop);\n" +
            "   player.appendChild(playbackRate);\n" +
            "   player.appendChild(playback);\n" +
            "      body.appendChild(playerWrapper);\n" +
            "    }\n" +
            "  }\n" +
            "  function copyTextToClipboard(text) {\n" +
            "    var textArea = document.createElement('textarea');\n" +
            "    textArea.value = text;\n" +
            "    textArea.style.top = 0;\n" +
            "    textArea.style.left = 0;\n" +
            "    textArea.style.padding = 0;\n" +
            "    textArea.style.width = '2em';\n" +
            "    textArea.style.height = '2em';\n" +
            "    textArea.style.border = 'none';\n" +
            "    textArea.style.outline = 'none';\n" +
            "    textArea.style.position = 'fixed';\n" +
            "    textArea.style.boxShadow = 'none';\n" +
            "    textArea.style.background = 'transparent';\n" +
            "    document.body.appendChild(textArea);\n" +
            "    textArea.select();\n" +
            "    try {\n" +
            "      var successful = document.execCommand('copy');\n" +
            "    } catch (err) {\n" +
            "    }\n" +
            "    document.body.removeChild(textArea);\n" +
            "  }\n" +
            "  var copyPath = document.createElement('button');\n" +
            "  copyPath.setAttribute('class', 'noselect');\n" +
            "  copyPath.textContent = 'Copy full path';\n" +
            "  copyPath.addEventListener('click', function(event) {\n" +
            "    copyTextToClipboard(path);\n" +
            "  });\n" +
            "  stats.appendChild(copyPath);\n" +
            "  \n" +
            "  var copyDirectory = document.createElement('button');\n" +
            "  copyDirectory.setAttribute('class', 'noselect');\n" +
            "  copyDirectory.textContent = 'Copy directory';\n" +
            "  copyDirectory.addEventListener('click', function(event) {\n" +
            "    copyTextToClipboard(directory);\n" +
            "  });\n" +
            "  stats.appendChild(copyDirectory);\n" +
            "  var isIE = /*@cc_on!@*/false || !!document.documentMode;\n" +
            "  var isEdge = false;\n" +
            "  if( !isIE ) {\n" +
            "    if( !!window.StyleMedia ) {\n" +
            "      isEdge = true;\n" +
            "    }\n" +
            "  }\n" +
            "  \n" +
            "  var browse = document.createElement('button');\n" +
            "  browse.setAttribute('class', 'noselect');\n" +
            "  browse.textContent = 'Open directory';\n" +
            "  browse.addEventListener('click', function(event) {\n" +
            " window.open('file:///' + directory);\n" +
            "  });\n" +
            "  stats.appendChild(browse);\n" +
            "    \n" +
            "  var tip = document.createElement('div');\n" +
            "  tip.setAttribute('class', 'font');\n" +
            "  tip.textContent = 'There is however a browser extension that might help you: ';\n" +
            "  var link = document.createElement('a');\n" +
            "  var url = 'https://www.webmproject.org/ie/';\n" +
            "  link.setAttribute('href', url);\n" +
            "  link.textContent = url;\n" +
            "  tip.appendChild(link);\n" +
            "  if( isIE ) {\n" +
            "    if( codec === 'vp9' ) {\n" +
            "    } else {\n" +
            "      if( !canPlayVp8 ) {\n" +
            "        info.appendChild(tip);\n" +
            "      }\n" +
            "    }\n" +
            "  }\n";
            // The CSS rules are joined without line breaks. body is a full-page table so the .info
            // message sits in a vertically centered cell. .wrapper covers the page but ignores
            // pointer events, and .player takes them back, so clicks outside the player reach the
            // stats buttons beneath it.
            String style = "" +
            "    html {" +
            "      top: 0px;" +
            "      left: 0px;" +
            "      margin: 0px;" +
            "      height: 100%;" +
            "      overflow: hidden;" +
            "    }" +
            "    .noselect {" +
            "      -webkit-touch-callout: none; /* iOS Safari */" +
            "        -webkit-user-select: none; /* Safari */ " +
            "        -khtml-user-select: none; /* Konqueror HTML */   " +
            "        -moz-user-select: none; /* Firefox */    " +
            "        -ms-user-select: none; /* Internet Explorer/Edge */" +
            "                user-select: none; /* Non-prefixed version, currently" +
            "                                      supported by Chrome and Opera */" +
            "    }" +
            "    .font {" +
            "      font-family: Consolas, monaco, monospace;" +
            "      font-size: 14px;" +
            "      font-style: normal;" +
            "      font-variant: normal;" +
            "      font-weight: 400;" +
            "      line-height: 20px;     " +
            "    }" +
            "    body {" +
            "      display: table;" +
            "      position: absolute;" +
            "      margin: 0px;" +
            "      top: 0px;" +
            "      left: 0px;" +
            "      height: 100%;" +
            "      width: 100%;" +
            "    }" +
            "    .info {" +
            "      display: table-cell;" +
            "      vertical-align: middle;" +
            "    }" +
            "    .info div {" +
            "      text-align: center;" +
            "      margin-left: auto;" +
            "      margin-right: auto; " +
            "      width: 100%;" +
            "    }" +
            "    .wrapper {" +
            "   width: 100%;" +
            "      height: 100%;  " +
            "      position: absolute;" +
            "      top: 50%;" +
            "      left: 50%;" +
            "      transform: translate(-50%, -50%);" +
            "   pointer-events: none;  " +
            "  }" +
            " .player {" +
            "    left: 10%;" +
            "   top: 10%;" +
            "   width: 80%;" +
            "   height: 80%;" +
            "   position: absolute;" +
            "   background: white;" +
            "   pointer-events: auto;" +
            " }" +
            "    .wrapper video {" +
            "      width: 100%;" +
            "      height: 100%;" +
            "      box-shadow: 0 4px 16px 0 rgba(0, 0, 0, 0.2), 0 6px 20px 0 rgba(0, 0, 0, 0.19);" +
            "    }" +
            "    .stats {" +
            "      width: 100%;" +
            "      text-align: center;" +
            "      margin=0;" +
            "      position: absolute;" +
            "      bottom: 2%;" +
            "      vertical-align:top;" +
            "    }" +
            "    .stats button {" +
            "      margin-left: 5px;" +
            "    }";

            // Same head as the image page plus a style element; codec 'vp9' tests VP9 support, and
            // any other value, null included, tests VP8.
            HtmlWriter htmlWriter = new HtmlWriter();
            htmlWriter.beginTag("html");
            htmlWriter.beginTag("head");
            htmlWriter.openTag("meta", new String[] {"http-equiv", "Content-Type", "content", "text/html;charset=utf-8"});
            htmlWriter.beginTag("title");
            htmlWriter.writeText(title);
            htmlWriter.closeTag();
            htmlWriter.closeTag();
            htmlWriter.beginTag("style");
            htmlWriter.writeText(style);
            htmlWriter.closeTag();
            htmlWriter.closeTag();
            // The body is written empty and closed at once; the script appends all visible content
            // at run time.
            htmlWriter.beginTag("body");
            htmlWriter.closeTag();
            // The noscript text and the script follow the closed body inside html, and the script
            // still finds the body element through getElementsByTagName.
            htmlWriter.openTag("noscript", new String[] {"class", "font", "style", "position: absolute; top:10px; left:15px;"});
            htmlWriter.writeText("This page requires JavaScript to run properly. Unfortunately JavaScript is not enabled in your browser.");
            htmlWriter.closeTag();
            htmlWriter.beginTagWithAttribute("script", "language", "javascript");
            // writeRaw inserts the script as is, so text values inside it rely on escapeJs alone
            // for quoting.
            htmlWriter.writeRaw(script);
            htmlWriter.closeTag();
            // This last close ends html.
            htmlWriter.closeTag();
            String htmlCode = htmlWriter.toString();
            String filePath = SystemUtil.getTempFilePath(".html");
            Writer buffIn = FlFileUtil.openWriter(filePath);
            buffIn.write(htmlCode);
            buffIn.close();
            // Unlike showImagePage, an empty title is not replaced here, so the target becomes
            // '.html'.
            saveFileCopy(filePath, title + ".html");
        } catch (Throwable ex ) {
            // On any failure the raw source path is passed on through openExternal, with no player
            // page.
            openExternal(absoluteSrc);
        }
    }

    /**
     * Generates a set of parameters used for a Windows Media Player ActiveX
     * control.
     * 
     */
    public static String[] mediaPlayerParams( String id, int width, int height ) {
        // Returns flat name/value pairs in the same layout as the attribute arrays given to
        // HtmlWriter.openTag; for example, id 'mp', 320 and 240 give id, mp, classid, the class
        // id, codebase, the codebase, width, 320, height, 240.
        return new String[] {
            "id", id,
            "classid", MEDIA_PLAYER_CLASS_ID,
            "codebase", MEDIA_PLAYER_CODEBASE,
            "width", String.valueOf( width ),
            "height", String.valueOf( height )
        };
    }

    /**
     * Returns the base URL to the documentation for the current release and
     * localized language.
     * 
     */
    public static String getDocumentationBaseUrl() {
        // Only zh_CN switches to the localized site, so from here getLocalizedZentariaUrl is only
        // reached for that locale. Any other locale yields the default site followed by 'mph/',
        // the release short name and '/'.
        String baseUrl = isChineseLocale()? getLocalizedZentariaUrl() : ZENTARIA_URL;
        return baseUrl + "mph/" + FlVersion.currentVersion().shortName() + "/";
    }

    private static boolean isChineseLocale() {
        // A null locale name would make this string switch throw NullPointerException.
        switch( FlLocale.getLocaleName() ) {
            case "zh_CN": return true; // Simplified Chinese
            default: return false;
        }
    }

    private static String getLocalizedZentariaUrl() {
        // Unlisted locales fall back to the default site; every returned base ends in '/', which
        // getDocumentationBaseUrl needs when it appends 'mph/'.
        switch( FlLocale.getLocaleName() ) {
            case "it_IT": return "https://it.vendor.example/";
            case "de_DE": return "https://de.vendor.example/";
            case "ko_KR": return "https://kr.vendor.example/";
            case "ja_JP": return "https://jp.vendor.example/";
            case "fr_FR": return "https://fr.vendor.example/";
            case "zh_CN": return "http://cn.vendor.example/";
            default: return ZENTARIA_URL;
        }
    }

    public static boolean useInternalBrowser() {
        // The result is just the negation of SystemUtil.forceExternalBrowser(); nothing else is
        // checked.
        if (SystemUtil.forceExternalBrowser()) {
            return false;
        }
        
        return true;
    }
}
