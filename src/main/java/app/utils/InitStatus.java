package app.utils;

import enumsupport.ConstantList;
import enumsupport.ConstantLists;

public enum InitStatus {
    INITIALIZING, FINISHED;
    /**
     * Built from values(), so it follows declaration order.
     */
    private static final ConstantList lookup = ConstantLists.of(InitStatus.values());
}
