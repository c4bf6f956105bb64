/*
 * Immutable holder of a file name and three integers; the no-argument form uses an empty name,
 * revision -1 and zero channel and encoding, and toString lists all four fields.
 */
package com.zentaria.util.methods;

public class FileInfo {
   public final String filename;
   public final int revision;
   public final int channel;
   public final int encoding;

   public FileInfo() {
      this("", -1, 0, 0);
   }

   public FileInfo(String filename, int revision, int channel, int encoding) {
      this.filename = filename;
      this.revision = revision;
      this.channel = channel;
      this.encoding = encoding;
   }

   public String toString() {
      return (new StringBuilder("[filename=")).append(this.filename).append(", revision=").append(this.revision).append(", channel=").append(this.channel).append(", encoding=").append(this.encoding).append("]").toString();
   }
}
