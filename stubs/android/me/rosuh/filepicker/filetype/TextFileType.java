// Part of the AndroidFilePicker stand-in (see config.FilePickerManager): plain text files.
package me.rosuh.filepicker.filetype;

import java.util.Locale;

public class TextFileType implements FileType {
    @Override
    public boolean verify(String fileName) {
        return fileName.toLowerCase(Locale.ROOT).endsWith(".txt");
    }
}
