package com.ixsalin.clinisys.comptesrendu.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File helpers for the folder of recorded dictations (Config.PATHAUDIO). Dictation files are named
 * "codeExam-codeExamen-user-timestamp.wav".
 */
public class FileFunction {

    /**
     * Makes the folder when it is absent; its parent must exist.
     */
    public static void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Number of files in the folder; 0 when the folder is absent.
     */
    public static int getnumberFile(String dir) {
        return listFiles(dir).length;
    }

    /**
     * Name of one file of the folder (the first by name); "" when there is none.
     */
    public static String getFile(String dir) {
        File[] files = listFiles(dir);
        return files.length > 0 ? files[0].getName() : "";
    }

    /**
     * Name of the file whose name starts with "codeExam-codeExamen-"; "" when there is none.
     */
    public static String getFileByNumDemandeAndCodExam(String dir, String codeExam, String codeExamen) {
        String prefix = codeExam + "-" + codeExamen + "-";
        for (File file : listFiles(dir)) {
            if (file.getName().startsWith(prefix)) {
                return file.getName();
            }
        }
        return "";
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    // The plain files of the folder sorted by name; empty when the folder is absent.
    private static File[] listFiles(String dir) {
        File[] entries = new File(dir).listFiles();
        if (entries == null) return new File[0];
        ArrayList<File> files = new ArrayList<>();
        for (File entry : entries) {
            if (entry.isFile()) files.add(entry);
        }
        Collections.sort(files);
        return files.toArray(new File[0]);
    }
}
