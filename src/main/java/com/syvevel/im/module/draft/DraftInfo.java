/*
 * Serializable value holding a draft's content, title and time, compared by all three fields.
 */
package com.syvevel.im.module.draft;

import java.io.Serializable;

public class DraftInfo implements Serializable {
    protected static final long serialVersionUID = 1L;
    public String content;
    public String title;
    public String time;

    /**
     * Two drafts are equal only when content, title and time each match, with two nulls counting
     * as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DraftInfo that = (DraftInfo) o;

        if (content != null ? !content.equals(that.content) : that.content != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return time != null ? time.equals(that.time) : that.time == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields with the usual multiply-by-31 chain and 0 for null, so
        // equal drafts always get equal hash codes.
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        return result;
    }
}
