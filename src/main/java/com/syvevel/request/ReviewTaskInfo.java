/*
 * Holds one task entry for review as seven public string fields, with value equality and hashing
 * over all seven and a readable toString for logs.
 */
package com.syvevel.request;

public class ReviewTaskInfo {
	public String taskId;
	public String createTime;
	public String status;
	public String title; //任务标题
	public String uprice;
	public String submitName;//提交人名称
	public String submitId; //提交人ID

    /**
     * Folds each field into result as 31 * result + hash, with null counting as 0, in the order
     * createTime, taskId, status, submitName, submitId, title, uprice. With every field null this
     * gives 31^7 = 27512614111, which wraps in int arithmetic to 1742810335.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((createTime == null) ? 0 : createTime.hashCode());
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result
                + ((submitName == null) ? 0 : submitName.hashCode());
        result = prime * result + ((submitId == null) ? 0 : submitId.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((uprice == null) ? 0 : uprice.hashCode());
        return result;
    }

    /**
     * Compares each field null-safely and stays consistent with hashCode. The exact getClass
     * comparison means an instance never equals an instance of a subclass. The fields are public
     * and mutable, so changing one after the object is stored in a hash-based collection leaves it
     * filed under its old hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReviewTaskInfo other = (ReviewTaskInfo) obj;
        if (createTime == null) {
            if (other.createTime != null)
                return false;
        } else if (!createTime.equals(other.createTime))
            return false;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (submitName == null) {
            if (other.submitName != null)
                return false;
        } else if (!submitName.equals(other.submitName))
            return false;
        if (submitId == null) {
            if (other.submitId != null)
                return false;
        } else if (!submitId.equals(other.submitId))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (uprice == null) {
            if (other.uprice != null)
                return false;
        } else if (!uprice.equals(other.uprice))
            return false;
        return true;
    }

    /**
     * The labels id, submitid, create_time and submit_name differ from the field names they print.
     */
    @Override
    public String toString() {
        return "ReviewTaskInfo [id=" + taskId
                + ", submitid=" + submitId
                + ", title=" + title
                + ", uprice=" + uprice
                + ", create_time=" + createTime
                + ", status=" + status
                + ", submit_name=" + submitName + "]";
    }

}
