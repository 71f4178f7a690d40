// Part of the AndroidFilePicker stand-in (see config.FilePickerManager): the folder list. It starts at the external
// storage; a folder opens it, ".." goes up, a file is the choice.
package me.rosuh.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.rosuh.filepicker.bean.FileItemBeanImpl;
import me.rosuh.filepicker.config.AbstractFileFilter;
import me.rosuh.filepicker.config.FilePickerManager;

public class FilePickerActivity extends Activity {
    private File root;
    private File folder;
    private TextView pathView;
    private ListView listView;
    private final List<FileItemBeanImpl> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        pathView.setPadding(32, 32, 32, 32);
        listView = new ListView(this);
        layout.addView(pathView);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        root = Environment.getExternalStorageDirectory();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            boolean up = !folder.equals(root);
            if (up && position == 0) {
                show(folder.getParentFile());
                return;
            }
            FileItemBeanImpl item = items.get(up ? position - 1 : position);
            if (item.isDir()) {
                show(new File(item.getFilePath()));
            } else {
                // One tap on a file ends the pick with that single path; AndroidFilePicker itself
                // lets several files be ticked before confirming.
                FilePickerManager.saveData(Collections.singletonList(item.getFilePath()));
                setResult(RESULT_OK);
                finish();
            }
        });
        show(root);
    }

    private void show(File dir) {
        folder = dir;
        ArrayList<FileItemBeanImpl> all = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> sorted = new ArrayList<>();
            Collections.addAll(sorted, files);
            Collections.sort(sorted, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : sorted) {
                if (!f.isHidden()) all.add(new FileItemBeanImpl(f));
            }
        }
        AbstractFileFilter filter = FilePickerManager.filter();
        items.clear();
        items.addAll(filter == null ? all : filter.doFilter(all));
        List<String> names = new ArrayList<>();
        if (!dir.equals(root)) names.add("..");
        for (FileItemBeanImpl item : items) {
            names.add(item.isDir() ? item.getFileName() + "/" : item.getFileName());
        }
        pathView.setText(dir.getPath());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
