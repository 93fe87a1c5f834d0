/*
 * Creates, on first use, one data folder under the app's internal files directory and then returns
 * that same folder to every caller. Only the Context from the first getInstance call is kept;
 * later arguments are ignored.
 */
package com.lorvavia.musickaraoke.utils;

import android.content.Context;

import java.io.File;

public class AppDirectory {

    private File directory;
    private static AppDirectory instance;
    private Context context;

    public static AppDirectory getInstance(Context context){

        if (instance == null) {
            instance = new AppDirectory(context);
        }

       return instance;
    }

    private AppDirectory(Context context){
        this.context = context;
        String appDir = context.getFilesDir().getAbsolutePath();
        // Guarantees exactly one separator before the folder name.
        appDir = appDir.endsWith("/") ? appDir : appDir + "/";
        String folderName = appDir + Constants.dataFolderName;
        directory = new File(folderName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public File getDirectory(){
        return directory;
    }
}
