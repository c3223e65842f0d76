/*
 * Holds the save directory path, a fixed folder under the external storage root.
 */
package com.cybevik.download.helper;

import android.os.Environment;

import java.io.File;

public class StorageConstants {
    public static final String saveDir = Environment.getExternalStorageDirectory() + File.separator + "HyperSaver";
}
