/*
 * Both the URL and CsURI entry points wrap their argument in a ResourceSource, so one lookup
 * serves both. A cached location is reused while it stays readable or when there is no session
 * token; otherwise a file-protocol source is used in place, any other source is first downloaded,
 * and the file is handed to LocalFileService before its location is cached. invalidate drops an
 * entry so the next lookup copies the resource again.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.interfaces.FileSystemService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Copies resources to locations made by LocalFileService and remembers them per source location, in
 * a plain static map shared by all callers.
 */
public class FileCache {
   private static class UrlSource implements ResourceSource {
      private URL url;

      private UrlSource(URL url) {
         this.url = url;
      }

      public String getLocation() {
         return this.url.toExternalForm();
      }

      public String getProtocol() {
         return this.url.getProtocol();
      }

      public String getFileName() {
         return FlFileUtil.getSuffix(this.url.getPath());
      }

      public InputStream openStream() throws IOException {
         return this.url.openStream();
      }
   }

   private static class UriSource implements ResourceSource {
      private CsURI uri;

      private UriSource(CsURI uri) {
         this.uri = uri;
      }

      public String getLocation() {
         return this.uri.toString();
      }

      public String getProtocol() {
         return this.uri.getScheme();
      }

      public String getFileName() {
         // The extension gets a leading dot so it can serve directly as the temporary file's
         // suffix; an empty extension stays empty.
         String name = this.uri.getFileExtension();
         if (name.length() > 0) {
            name = new StringBuilder(".").append(name).toString();
         }

         return name;
      }

      public InputStream openStream() throws IOException {
         File file = FileManagerUtil.requireFile(this.uri.toString(), false, null);
         return new FileInputStream(file);
      }
   }

   // Maps a source location to the location it was stored at.
   private static Map<String, String> cache = new HashMap<>();

   public static void invalidate(URL url) {
      // The key is built exactly as in a lookup, so it matches the entry stored for this URL.
      cache.remove(new UrlSource(url).getLocation());
   }

   public static String getCachedLocation(URL url) {
      return getCachedLocation(new UrlSource(url));
   }

   public static String getCachedLocation(CsURI uri) {
      // File URIs go through the URL overload, so they share cache keys with URL callers.
      if (uri.isFile()) {
         try {
            return getCachedLocation(uri.toUrl());
         } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
         }
      }

      return getCachedLocation(new UriSource(uri));
   }

   private static String getCachedLocation(ResourceSource source) {
      String location = source.getLocation();
      String cached = cache.get(location);
      // A cached entry is reused if it is still a readable file, or without any check when there
      // is no current session token.
      if (cached != null && (FileManagerUtil.isReadableFile(cached, FileSystemService.NO_CONTEXT_SCHEMES_MSG)
            || SystemUtil.getCurrentSessionToken() == null)) {
         return cached;
      }

      File file = null;
      try {
         boolean isTemporary;
         if ("file".equals(source.getProtocol())) {
            file = new File(FlFileUtil.urlToPath(location));
            isTemporary = false;
         } else {
            // Non-file sources are first copied to a temporary file.
            String suffix = source.getFileName();
            file = new File(SystemUtil.getTempFilePath(suffix));
            isTemporary = true;
            InputStream in = null;
            FileOutputStream out = null;
            try {
               byte[] buffer = new byte[2048];
               in = source.openStream();
               out = new FileOutputStream(file.getAbsoluteFile());
               int read;
               // read returns -1 at the end of the stream, which ends the loop; data is copied in
               // chunks of up to 2048 bytes.
               while ((read = in.read(buffer)) > 0) {
                  out.write(buffer, 0, read);
               }
            } finally {
               if (in != null) {
                  in.close();
               }
               if (out != null) {
                  out.close();
               }
            }
         }

         // An unreadable file yields null and nothing is cached, so the next call tries again.
         if (!file.canRead()) {
            return null;
         }

         String target = LocalFileService.getInstance().sanitizeFileName("");
         // isTemporary is true only for a downloaded copy, never for a file-protocol source.
         LocalFileService.getInstance().saveFileWithFlag(file, target, FileSystemService.NO_CONTEXT_SCHEMES_MSG, isTemporary);
         cache.put(location, target);
         return target;
      } catch (IOException e) {
         // Only downloaded copies are deleted on failure; a file-protocol source is the caller's
         // own file and stays.
         if (file != null && !"file".equals(source.getProtocol())) {
            file.delete();
         }
         // The source location becomes the exception's key.
         throw new MissingResourceException(e.getMessage(), FileCache.class.getName(), location);
      }
   }

   private interface ResourceSource {
      String getLocation();

      String getProtocol();

      String getFileName();

      InputStream openStream() throws IOException;
   }
}
