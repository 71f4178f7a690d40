// Part of the AndroidFilePicker stand-in (see FilePickerManager): one entry of a folder.
package me.rosuh.filepicker.bean;

import java.io.File;

import me.rosuh.filepicker.filetype.FileType;
import me.rosuh.filepicker.filetype.PageLayoutFileType;
import me.rosuh.filepicker.filetype.TextFileType;

public class FileItemBeanImpl {
    private static final FileType[] TYPES = {new PageLayoutFileType(), new TextFileType()};

    private final File file;
    private final FileType fileType;

    public FileItemBeanImpl(File file) {
        this.file = file;
        FileType type = null;
        for (FileType t : TYPES) {
            if (!file.isDirectory() && t.verify(file.getName())) type = t;
        }
        this.fileType = type;
    }

    public boolean isDir() {
        return file.isDirectory();
    }

    /** The type of a file by its extension; null for a folder or a file of another type. */
    public FileType getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return file.getPath();
    }

    public String getFileName() {
        return file.getName();
    }
}
