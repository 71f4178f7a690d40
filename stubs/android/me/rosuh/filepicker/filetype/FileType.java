// Part of the AndroidFilePicker stand-in (see config.FilePickerManager): a kind of file, told by its name.
package me.rosuh.filepicker.filetype;

public interface FileType {
    boolean verify(String fileName);
}
