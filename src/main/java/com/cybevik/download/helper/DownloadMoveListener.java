package com.cybevik.download.helper;

import com.cybevik.download.database.DownloadDao;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Process-wide single instance. Only onTaskOver acts: it moves a finished download into saveDir and records
 * the new path.
 */
public class DownloadMoveListener implements FileDownloadMonitor.IMonitor {

    /**
     * The holder class loads on the first getInstance() call, and class initialization makes
     * creating the instance thread-safe.
     */
    private static final class InstanceHolder {
        private static final DownloadMoveListener instance = new DownloadMoveListener();
    }

    public static DownloadMoveListener getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onRequestStart(int count, boolean serial, FileDownloadListener lis) {

    }

    @Override
    public void onRequestStart(BaseDownloadTask job) {

    }

    @Override
    public void onTaskBegin(BaseDownloadTask job) {

    }

    @Override
    public void onTaskStarted(BaseDownloadTask job) {

    }

    @Override
    public void onTaskOver(BaseDownloadTask job) {

        try {
            // job.getFilename() is used as the file name both in the source directory
            // FileDownloadUtils.getDefaultSaveRootPath() and in saveDir.
            String fileName = job.getFilename();
            // move the finished download into the save directory
            boolean moved = copyFile(FileDownloadUtils.getDefaultSaveRootPath() + File.separator, fileName, StorageConstants.saveDir);

            // The row matched by job.getUrl() gets the new path only when the copy succeeded.
            if (moved)
                new DownloadDao(FileDownloadHelper.getAppContext()).updatePathByVideoUrl(StorageConstants.saveDir + File.separator + fileName, job.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy, then delete the source. The source is deleted only after the output is closed, so a
     * failure mid-copy leaves the original. An existing destination is overwritten. Returns whether
     * the copy succeeded.
     */
    private boolean copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists()) dir.mkdirs();

            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + File.separator + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath + inputFile).delete();
            return true;
        }

        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        finally {
            // After a failure the streams are still open; closing a closed stream does nothing.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                // Nothing to do
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }

    }

}
