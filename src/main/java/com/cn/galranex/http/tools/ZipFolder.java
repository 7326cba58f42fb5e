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
        ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(resultString));
        File file = new File(fileString);

        Log.d(TAG, "---->" + file.getParent() + "===" + file.getAbsolutePath());
        ZipFiles(file.getParent() + File.separator, file.getName(), zipOutputSteam);
        zipOutputSteam.finish();
        zipOutputSteam.close();
    }

    private static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) throws Exception {
        Log.d(TAG, "folderString:" + folderString + "\n" + "fileString:" + fileString + "\n==========================");
        if (zipOutputSteam == null)
            return;
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            String fileList[] = file.list();
            //文件夹是空的
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //アーカイブを作成し続ける。
            for (String aFileList : fileList) {
                ZipFiles(folderString + fileString + "/", aFileList, zipOutputSteam);
            }
        }
    }
}
