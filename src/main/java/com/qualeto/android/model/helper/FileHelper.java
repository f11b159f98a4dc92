/*
 * Stores JSON and text files under the app's cache directory. Reads go through readJson, which
 * supplies empty JSON text for a missing file before JacksonMapper parses it. Writes create the
 * parent directory first and then replace the whole file. A private file resolves under the
 * privateCachePath subdirectory. While that path is null, private files fall back to the shared
 * location directly in cacheDir.
 */
package com.qualeto.android.model.helper;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.model.service.JacksonMapper;

import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files under the app's cache directory. A file flagged private lives under the path set by
 * setPrivateCachePath (one per account); the methods without the flag use the shared files.
 */
@Singleton
public class FileHelper {
    private static final Logger logger = new Logger(FileHelper.class);
    private static final String CHARSET = "UTF-8";

    private final File cacheDir;
    private final JacksonMapper jacksonMapper;
    /**
     * The field is volatile so that a path set on one thread is seen by background tasks. file()
     * reads it only once.
     */
    private volatile String privateCachePath;

    @Inject
    public FileHelper(Application app, JacksonMapper jacksonMapper) {
        cacheDir = app.getCacheDir();
        this.jacksonMapper = jacksonMapper;
    }

    public void setPrivateCachePath(String privateCachePath) {
        this.privateCachePath = privateCachePath;
    }

    /**
     * A missing file reads as an empty object or collection, never null.
     */
    public <T> T read(String name, Class<T> type) {
        // The Class variant always reads the shared file.
        return jacksonMapper.fromJson(readJson(name, TypeFactory.defaultInstance().constructType(type), false), type);
    }

    public <T> T read(String name, TypeReference<T> type) {
        return read(name, type, false);
    }

    public <T> T read(String name, TypeReference<T> type, boolean privateFile) {
        return jacksonMapper.fromJson(readJson(name, TypeFactory.defaultInstance().constructType(type),
                privateFile), type);
    }

    /**
     * Unlike read(), a missing file throws FileNotFoundException here instead of giving empty
     * content.
     */
    public String readAsString(String name) throws IOException {
        return readAsString(file(name, false));
    }

    private String readAsString(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copy(new FileInputStream(file), out);
        // Bytes are decoded as UTF-8, matching what write() encodes.
        return out.toString(CHARSET);
    }

    /**
     * Writes the value as JSON.
     */
    public void write(Object value, String name) throws IOException {
        write(jacksonMapper.toJson(value), name, false);
    }

    public void write(String content, String name, boolean privateFile) throws IOException {
        File file = file(name, privateFile);
        File dir = file.getParentFile();
        // For a private file "f" under path "u1", dir is cacheDir/u1, which is created on first
        // use.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not create directory: " + dir);
        }
        // FileOutputStream truncates any existing file, so the new content replaces the old
        // content entirely.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(CHARSET));
        } finally {
            out.close();
        }
    }

    /**
     * For callers that can continue without the file: a failure returns false and logs a warning
     * instead of throwing.
     */
    public boolean tryWrite(String content, String name, boolean privateFile) {
        try {
            write(content, name, privateFile);
            return true;
        } catch (IOException e) {
            logger.w("Fail to write file: " + name, e);
            return false;
        }
    }

    public void delete(String name, boolean privateFile) {
        // The boolean result of File.delete() is ignored, so a missing file is not an error.
        file(name, privateFile).delete();
    }

    private String readJson(String name, JavaType type, boolean privateFile) {
        File file = file(name, privateFile);
        if (!file.exists()) {
            // A List type gets "[]", which parses to an empty list. A plain class gets "{}", which
            // parses to an object with default field values.
            return type.isCollectionLikeType() || type.isArrayType() ? "[]" : "{}";
        }
        try {
            return readAsString(file);
        } catch (IOException e) {
            // An unreadable file is reported like unparsable content.
            throw new JacksonMapper.JacksonException(e);
        }
    }

    private File file(String name, boolean privateFile) {
        // Reading the field once makes the null check and the path use see the same value, even if
        // setPrivateCachePath runs concurrently.
        String path = privateCachePath;
        // With cacheDir /c, path "u1" and name "f", a private file is /c/u1/f. A shared file, or a
        // private one while the path is null, is /c/f.
        return privateFile && path != null ? new File(new File(cacheDir, path), name) : new File(cacheDir, name);
    }
}
