/*
 * Hands out the smallest positive id not in use, and removeId frees it so the number can be
 * reused.
 */
package com.daltezo.spytools.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public class NotificationIdManager {

    private static final Set<Integer> mIds = new LinkedHashSet<Integer>();

    /**
     * The search counts up from 1 to the first gap, so with ids {1, 2, 4} in use it returns 3.
     */
    public static int obtainAnId() {
        int id = 1;
        while (mIds.contains(id)) {
            id++;
        }
        mIds.add(id);
        return id;
    }

    public static void removeId(int id) {
        mIds.remove(id);
    }

}
