/*
 * Locates and reads files under the app's external files directory: one method returns the nahj
 * audio folder, creating it when absent, and the other reads a named file from a given folder into
 * a single string.
 */
package ir.garvorio.bahar.nahj.classes;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtilsNahj {

    public static File getOrCreateAudioDirectory(Context context) {
        // دریافت مسیر پوشه "files/nahj/audio"
        File directory = new File(context.getExternalFilesDir(null), "files/nahj/audio");

        // بررسی وجود پوشه
        if (!directory.exists()) {
            // اگر پوشه وجود نداشت، ایجاد می‌کند
            boolean created = directory.mkdirs();
            // A failed mkdirs is only printed; the folder is returned either way, so callers can't
            // assume it exists.
            if (created) {
                System.out.println("پوشه ساخته شد: " + directory.getAbsolutePath());
            } else {
                System.out.println("ساخت پوشه با خطا مواجه شد!");
            }
        }

        return directory;
    }


    public static String readFileFromDirectory(File directory, String fileName) {
        // مسیر کامل فایل
        StringBuilder content = new StringBuilder();
        File file = new File(directory, fileName);

        // خواندن محتوای فایل
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with nothing between them, e.g.
                // "a" and "b" become "ab"; a missing or unreadable file yields an empty or partial
                // string instead of an exception.
                content.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return content.toString();
    }
}
