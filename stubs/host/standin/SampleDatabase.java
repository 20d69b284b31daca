// Builds the SQLite file the stand-in host serves as database-72.sqlite, from the app's schema
// (src/main/sql/schema.sql) and the sample data (stubs/data/sample.sql).
package standin;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SampleDatabase {
    public static void build(File target) throws Exception {
        target.getParentFile().mkdirs();
        target.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(target, null);
        try {
            for (String script : new String[]{"src/main/sql/schema.sql", "stubs/data/sample.sql"})
                for (String statement : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8).split(";\\s*\\n"))
                    if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                        db.execSQL(statement);
        } finally {
            db.close();
        }
    }
}
