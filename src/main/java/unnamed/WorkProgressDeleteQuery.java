/*
 * Shared statement that deletes every row of the WorkProgress table in the given work database.
 */
package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

public final class WorkProgressDeleteQuery extends SharedQuery {
    @Override
    public final String createQuery() {
        return "DELETE FROM WorkProgress";
    }

    public WorkProgressDeleteQuery(WorkDatabase_Impl worksDatabase) {
        super(worksDatabase);
    }
}
