/*
 * Recursively lists a directory on a background thread and hands the result to
 * FilesFetchedListener on the main thread. Each regular file whose name does not end in .nomedia
 * becomes a FileItem holding its name, absolute path, size in whole kilobytes and a dd/MM/yyyy
 * modification date. Every recursion level appends to the one list field, which is why the
 * recursive call's return value is ignored.
 */
package app.fetch;

import android.os.AsyncTask;

import app.listeners.FilesFetchedListener;
import app.model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileListTask extends AsyncTask<File, Void, ArrayList<FileItem>> {

    public ArrayList<FileItem> list;
    private FilesFetchedListener callback;

    public FileListTask(FilesFetchedListener callback) {
        this.list = new ArrayList<FileItem>();
        this.callback = callback;
    }

    // Walks the directory tree and collects every file except .nomedia markers
    private ArrayList<FileItem> fetchAllFilesFromDirectory(File dir) {
        File child = null;
        File[] listFiles = dir.listFiles();

        // listFiles returns null for a path that is not a readable directory; then nothing is
        // added, and an untouched list comes back empty.
        if (listFiles != null) {
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                child = listFiles[i];
                if (child.isDirectory()) {
                    fetchAllFilesFromDirectory(child);
                } else {
                    String name = child.getName();
                    if (child.exists() && !child.getName().endsWith(".nomedia")) {
                        FileItem fileItem = new FileItem();
                        fileItem.setItemName(name);
                        fileItem.setItemPath(child.getAbsolutePath());
                        // Integer division truncates: 1500 bytes gives 1, and anything under 1024
                        // bytes gives 0.
                        fileItem.setItemSize(Integer.parseInt(String.valueOf(child.length() / 1024)));

                        Date lastModDate = new Date(child.lastModified());
                        String modifiedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(lastModDate);
                        fileItem.setItemModificationDate(modifiedDate);
                        list.add(fileItem);
                    }
                }
                i++;
            }
        }
        return this.list;
    }

    @Override
    public ArrayList<FileItem> doInBackground(File... file) {
        // Only the first File argument is walked.
        return this.fetchAllFilesFromDirectory(file[0]);
    }

    @Override
    public void onPostExecute(ArrayList<FileItem> fileLists) {
        super.onPostExecute(fileLists);

        callback.onFilesFetched(fileLists);

    }
}
