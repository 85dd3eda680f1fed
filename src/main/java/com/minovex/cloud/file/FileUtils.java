/*
 * Reads and writes a whole file as one string, and prints the stack trace of any I/O error instead
 * of throwing it.
 */
package com.minovex.cloud.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    public static String readText(File file) {
        // A null or missing file gives an empty string, and lines are joined with no separator, so
        // a file holding "a" and "b" on two lines reads back as "ab".
        if (file == null || !file.exists()) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        try (FileReader fileReader = new FileReader(file)) {
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    ret.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public static void writeText(File file, String content) {
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // getBytes encodes the text with the platform default charset.
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
