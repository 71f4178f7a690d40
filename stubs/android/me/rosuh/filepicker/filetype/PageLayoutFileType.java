// Part of the AndroidFilePicker stand-in (see config.FilePickerManager): documents (pdf, doc/docx, ppt/pptx, xls/xlsx).
package me.rosuh.filepicker.filetype;

import java.util.Locale;

public class PageLayoutFileType implements FileType {
    @Override
    public boolean verify(String fileName) {
        return fileName.toLowerCase(Locale.ROOT).matches(".*\\.(pdf|docx?|pptx?|xlsx?)");
    }
}
