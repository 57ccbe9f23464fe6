/*
 * Room data access for tag rows, each holding a tag and a work spec id. insert writes one row
 * through a prepared INSERT OR IGNORE inside a transaction, and getTags reads the distinct tags
 * for one work spec id. Both refuse to run on the main thread via assertNotMainThread.
 */
package work.tags;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDao implements WorkTagQueries {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<WorkTag> insertAdapter;

    class InsertAdapter extends EntityInsertionAdapter<WorkTag> {
        InsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public void bind(SupportSQLiteStatement statement, WorkTag workTag) {
            String tag = workTag.tag;
            // Null fields bind as SQL NULL; indexes are 1-based and follow the column list in
            // createQuery.
            if (tag == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, tag);
            }
            String workSpecId = workTag.workSpecId;
            if (workSpecId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, workSpecId);
            }
        }

        @Override
        public String createQuery() {
            // OR IGNORE skips a row that breaks a table constraint instead of raising an error.
            return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
        }
    }

    public WorkTagDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new InsertAdapter(database);
    }

    @Override // work.tags.WorkTagQueries
    public void insert(WorkTag workTag) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(workTag);
            // Without this call endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // work.tags.WorkTagQueries
    public List<String> getTags(String workSpecId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, and since work_spec_id=NULL is never true in SQL, the result is
        // then an empty list.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released even when reading fails.
            cursor.close();
            query.release();
        }
    }
}
