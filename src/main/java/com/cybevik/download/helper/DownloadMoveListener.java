package com.cybevik.download.helper;

import com.cybevik.download.database.DownloadDao;
import e.g.a.l_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Process-wide single instance. Only d acts: it moves a finished download into saveDir and records
 * the new path.
 */
public class DownloadMoveListener implements l_2.a {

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
    public void a (e.g.a.a job) {

    }

    @Override
    public void b (e.g.a.a job) {

    }

    @Override
    public void c (e.g.a.a job) {

    }

    @Override
    public void d (e.g.a.a job) {

        try {
            // job.J() is used as the file name both in the source directory e.g.a.m0.f_2.b() and
            // in saveDir.
            String fileName = job.J();
            // move the finished download into the save directory
            copyFile(e.g.a.m0.f_2.b() + File.separator, fileName, StorageConstants.saveDir);

            // The row matched by job.u() gets the new path even when copyFile failed, because
            // copyFile swallows its errors.
            new DownloadDao(e.g.a.m0.c_2.a()).updatePathByVideoUrl(StorageConstants.saveDir + File.separator + fileName, job.u());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy, then delete the source. The source is deleted only after the output is closed, so a
     * failure mid-copy leaves the original. An existing destination is overwritten.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in;
        OutputStream out;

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
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

}
