package com.zentaria.util.file;

import de.schlichtherle.util.zip.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * A model archive opened for reading; it remembers the path it was opened from.
 */
public class ModelFile extends ZipFile {

    private final String path;

    public ModelFile(File file) throws IOException {
        super(file);
        this.path = file.getPath();
    }

    public String getPath() {
        return path;
    }
}
