package com.syvevel.im;

/**
 * One system task as the system task list shows it (SystemTaskAdapter): its name.
 */
public class SystemTask {
    private String name;

    public SystemTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
