package com.talvetro.gamecenter.background;

import java.io.File;
import java.sql.Date;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first, so trimCache deletes from the front of the
 * sorted list.
 */
final class FileModifiedComparator implements Comparator<File> {

    /**
     * Oldest first by last-modified time; equal times give 1. Not used: compare orders the files.
     */
    private static int compareLastModified(File lhs, File rhs) {
        Date lhsLastModified = new Date(lhs.lastModified());
        Date rhsLastModified = new Date(rhs.lastModified());
        if (lhsLastModified.before(rhsLastModified)) {
            return -1;
        } else {
            return 1;
        }
    }

    /** Oldest first by last-modified time; equal times compare as equal. */
    @Override
    public final int compare(File lhs, File rhs) {
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }

}
