package work.tags;

import java.util.List;

/**
 * The queries on the WorkTag table that WorkTagDao implements.
 */
public interface WorkTagQueries {
    void insert(WorkTag workTag);

    List<String> getTags(String workSpecId);
}
