package a.a.a;

import android.database.SQLException;

/** Stand-in for greenDAO's DaoException (ProGuard name a.a.a.d): an unchecked database error. */
public class d extends SQLException {

    public d(String message) {
        super(message);
    }
}
