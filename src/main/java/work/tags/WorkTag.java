package work.tags;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * A row of the WorkTag table that WorkTagDao writes and reads: one tag of one work spec.
 */
@Entity(primaryKeys = {"tag", "work_spec_id"})
public class WorkTag {
    public final String tag;

    @ColumnInfo(name = "work_spec_id")
    public final String workSpecId;

    public WorkTag(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
