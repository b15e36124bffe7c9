package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the support library's FileProvider: serves files under the app's cache directory,
 * read-only. The original's path configuration (an XML resource) is replaced by that one fixed
 * root: content://AUTHORITY/PATH names the file getCacheDir()/PATH, e.g.
 * content://com.jalsaro.footsteps.fileprovider/share/Today.csv for cache/share/Today.csv.
 */
public class FileProvider extends ContentProvider {
    /**
     * There is no attachInfo override, so an exported provider or one lacking grantUriPermissions
     * is not rejected as it is in support.
     */
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /** The content Uri of a file under the cache directory. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = canonical(context.getCacheDir()).getPath();
        String path = canonical(file).getPath();
        if (!path.startsWith(root + File.separator)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(root.length() + 1);
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .encodedPath("/" + Uri.encode(relative, "/")).build();
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    /** The file a content Uri names; it must lie under the cache directory. */
    private File fileFor(Uri uri) {
        File root = canonical(getContext().getCacheDir());
        File file = canonical(new File(root, uri.getPath()));
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Write modes throw here; the support provider opens the file in the requested mode.
        if (ParcelFileDescriptor.parseMode(mode) != ParcelFileDescriptor.MODE_READ_ONLY) {
            throw new SecurityException("Files are served read-only");
        }
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = column;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = column;
                values[count++] = file.length();
            }
        }
        String[] outColumns = new String[count];
        Object[] outValues = new Object[count];
        System.arraycopy(columns, 0, outColumns, 0, count);
        System.arraycopy(values, 0, outValues, 0, count);
        MatrixCursor cursor = new MatrixCursor(outColumns, 1);
        cursor.addRow(outValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The support provider deletes the file and returns 1 or 0; this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }
}
