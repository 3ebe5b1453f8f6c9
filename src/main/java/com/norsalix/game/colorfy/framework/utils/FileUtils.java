/*
 * Reads, writes, copies, deletes and unzips files and assets, all moving bytes through one private
 * pump in 8 KB chunks. Each helper closes the streams it opens, on failure as well. Failures are
 * reported differently by method: readBytes throws an unchecked exception, the text readers return
 * an empty string, copies return false, and the CSV and unzip methods pass IOException on. The CSV
 * methods share one format of comma-separated lines with the header row first.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.ihs.app.framework.AppContext;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for files, assets, CSV tables and zip archives. Asset paths are relative to the
 * asset root, file paths are absolute. Copies and unzips create the parent folders they need.
 */
public class FileUtils {

    /**
     * Throws an unchecked exception when the file cannot be read.
     */
    public static byte[] readBytes(String path) {
        try {
            // A missing file throws FileNotFoundException from the stream constructor, and it is
            // wrapped here like any other read error.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /**
     * Returns an empty string when the asset cannot be read.
     */
    public static String readAsset(Context context, String path) {
        try {
            return new String(readStream(context.getAssets().open(path)), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Returns an empty string when the file is missing or cannot be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(readStream(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Rows keyed by the header row. Example: "level,id" then "1,P1.png" gives
     * [{level=1, id=P1.png}]. Missing cells read as "".
     */
    public static List<Map<String, String>> readCsv(String path) throws IOException {
        List<String[]> rows = readCsvRows(path);
        List<Map<String, String>> result = new ArrayList<>();
        // With no non-blank lines there is no header, so the result stays empty; a header with no
        // data rows also gives an empty list.
        if (rows.isEmpty()) {
            return result;
        }
        String[] headers = rows.get(0);
        for (int i = 1; i < rows.size(); i++) {
            String[] row = rows.get(i);
            Map<String, String> map = new LinkedHashMap<>();
            for (int j = 0; j < headers.length; j++) {
                // Cells beyond the header count are dropped, and when two headers share a name the
                // later column wins: headers "a,a" with row "1,2" give {a=2}.
                map.put(headers[j], j < row.length ? row[j] : "");
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Every non-blank line split at commas, with cells trimmed; the header row is included.
     */
    public static List<String[]> readCsvRows(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A byte order mark left by spreadsheet tools would stick to the first header.
                if (rows.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                // Whitespace-only lines are skipped anywhere, so a blank first line never becomes
                // the header.
                if (line.trim().length() == 0) {
                    continue;
                }
                // The -1 limit keeps trailing empty cells, so "1,," gives three cells, not one;
                // every comma splits, so no cell can hold a comma.
                String[] cells = line.split(",", -1);
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = cells[i].trim();
                }
                rows.add(cells);
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    /**
     * Writes the header row and then the given columns of each row; a missing value takes the
     * default of its column.
     */
    public static void writeCsv(String path, List<Map<String, String>> rows, String[] headers, String[] defaults) throws IOException {
        // Makes the parent folders first; the stream below then replaces any earlier content of
        // the file.
        createFile(path);
        Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            writer.write(join(headers));
            writer.write("\n");
            for (Map<String, String> row : rows) {
                String[] cells = new String[headers.length];
                for (int i = 0; i < headers.length; i++) {
                    String value = row.get(headers[i]);
                    // defaults is read by header position, so it needs an entry for each header;
                    // row keys outside headers are not written, and a value holding a comma reads
                    // back as extra cells.
                    cells[i] = value != null ? value : defaults[i];
                }
                writer.write(join(cells));
                writer.write("\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Commas go only between cells: {"a","b"} gives "a,b" and an empty array gives "".
     */
    private static String join(String[] cells) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(cells[i]);
        }
        return builder.toString();
    }

    /**
     * Creates the parent folders and an empty file if there is none yet.
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // An existing file is left as it is, with its content; an IOException is only printed
            // and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static void deleteFiles(File dir, FilenameFilter filter) {
        // listFiles returns null when dir is not a readable directory, which counts as nothing to
        // delete.
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // Children go first because a directory is deleted only once empty; a plain file lists as
        // null. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            // A missing source throws FileNotFoundException here, which the catch turns into
            // false; copyStream closes the input.
            copyStream(new FileInputStream(srcPath), dstPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyAsset(String assetPath, String dstPath) {
        try {
            copyStream(AppContext.getContext().getAssets().open(assetPath), dstPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean unzip(String zipPath, String dstDir) throws IOException {
        return unzipStream(new FileInputStream(zipPath), dstDir);
    }

    public static boolean unzipAsset(String assetPath, String dstDir) throws IOException {
        return unzipStream(AppContext.getContext().getAssets().open(assetPath), dstDir);
    }

    /**
     * Entries that would land outside dstDir are skipped.
     */
    private static boolean unzipStream(InputStream in, String dstDir) throws IOException {
        // The trailing separator keeps a sibling from passing the prefix test: with dstDir
        // "/d/out", a path "/d/out2/x" does not start with "/d/out/".
        String base = new File(dstDir).getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dstDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside base and fails this test.
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive may list a file without its folder entry, so the parent is made
                    // here.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // ZipInputStream reports end of stream at the end of each entry, so pipe
                        // copies only this entry; zip stays open for the next one.
                        pipe(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
        return true;
    }

    /**
     * A folder name made from any string, e.g. "http://a.b/c" gives "http___a.b_c".
     */
    public static String toFolderName(String url) {
        // Each character outside letters, digits, dot, underscore and dash becomes one underscore,
        // so length is kept and "a/b" and "a:b" both give "a_b".
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static void copyStream(InputStream in, String dstPath) throws IOException {
        try {
            // createFile runs inside the outer try, so the input is closed even when the
            // destination cannot be made or opened.
            createFile(dstPath);
            OutputStream out = new FileOutputStream(dstPath);
            try {
                pipe(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // A read may fill only part of the buffer, so just count bytes are written each pass;
        // neither stream is closed here.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
