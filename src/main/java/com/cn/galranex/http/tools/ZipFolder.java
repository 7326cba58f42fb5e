/*
 * Writes a single file or a whole directory tree into one zip archive. execute opens the output
 * stream, splits the source path into its parent folder and its name, and hands both to zipFiles.
 * zipFiles recurses through directories and streams each regular file into its own entry. The
 * archive is finished and closed only after the recursion returns.
 */
package com.cn.galranex.http.tools;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFolder {
    private static final String TAG = "ZipFolder>>>";

    public static void execute(String fileString, String resultString) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(resultString));
        File file = new File(fileString);

        Log.d(TAG, "---->" + file.getParent() + "===" + file.getAbsolutePath());
        // For the source "/a/b/logs", this passes "/a/b/" and "logs", so the first lookup rebuilds
        // "/a/b/logs".
        zipFiles(file.getParent() + File.separator, file.getName(), zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputStream) throws Exception {
        Log.d(TAG, "folderString:" + folderString + "\n" + "fileString:" + fileString + "\n==========================");
        if (zipOutputStream == null)
            return;
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            // The entry name is only the file's own name, not its path: with the source
            // "/a/b/logs", the file "/a/b/logs/x.txt" is stored as "x.txt".
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputStream.putNextEntry(zipEntry);
            int len;
            // Copies in 4096-byte chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();
            //文件夹是空的
            if (fileList.length <= 0) {
                // The trailing separator marks a directory entry, so an empty folder still appears
                // in the archive.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }
            //アーカイブを作成し続ける。
            for (String aFileList : fileList) {
                zipFiles(folderString + fileString + "/", aFileList, zipOutputStream);
            }
        }
    }
}
