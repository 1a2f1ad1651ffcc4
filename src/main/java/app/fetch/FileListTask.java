package app.fetch;

import android.os.AsyncTask;

import app.listeners.FilesFetchedListener;
import app.model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Recursively lists files under the given directory; results accumulate in the shared list field,
 * so reusing one task adds duplicates.
 */
public class FileListTask extends AsyncTask<File, Void, ArrayList<FileItem>> {

    public ArrayList<FileItem> list;
    private FilesFetchedListener callback;

    public FileListTask(FilesFetchedListener callback) {
        this.list = new ArrayList<FileItem>();
        this.callback = callback;
    }

    // Walks the directory tree and collects every file except .nomedia markers
    private ArrayList<FileItem> fetchAllFilesFromDirectory(File file) {
        File dir = file;
        File file2 = null;
        File[] listFiles = dir.listFiles();

        if (listFiles != null) {
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                file2 = listFiles[i];
                if (file2.isDirectory()) {
                    // The recursive result is ignored because every call appends to the same list.
                    fetchAllFilesFromDirectory(file2);
                } else {
                    String name = file2.getName();
                    // Files ending in .nomedia are skipped.
                    if (file2.exists() && !file2.getName().endsWith(".nomedia")) {
                        FileItem file_ = new FileItem();
                        file_.setItemName(name);
                        file_.setItemPath(file2.getAbsolutePath());
                        // Size is in whole KiB, truncated: a 1500-byte file gives 1. Sizes above
                        // about 2 TiB exceed int and make parseInt throw.
                        file_.setItemSize(Integer.parseInt(String.valueOf(file2.length() / 1024)));

                        Date lastModDate = new Date(file2.lastModified());
                        // Date text follows the device locale's digits, for example "05/03/2024".
                        String dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(lastModDate);
                        file_.setItemModificationDate(dateFormat);
                        list.add(file_);
                    }
                }
                i++;
            }
        }
        return this.list;
    }

    @Override
    public ArrayList<FileItem> doInBackground(File... file) {
        // Only the first directory argument is scanned.
        return this.fetchAllFilesFromDirectory(file[0]);
    }

    @Override
    public void onPostExecute(ArrayList<FileItem> fileLists) {
        super.onPostExecute(fileLists);

        // An empty list is still delivered, never null.
        callback.onFilesFetched(fileLists);

    }
}
