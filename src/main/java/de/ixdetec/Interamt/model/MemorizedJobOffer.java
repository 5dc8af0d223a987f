/*
 * Plain mutable holder with a no-argument constructor and a getter and setter per field. Nothing
 * is checked on set, so fields stay null, 0 or false until set. In the code shown,
 * MemorizedActivity reads the id, employer, title and deadline for its rows, and
 * NotificationSettingsActivity hands whole objects to NotificationScheduler.
 */
package de.ixdetec.Interamt.model;

import java.util.Date;

/**
 * A job offer the user memorized, as stored by MemorizedDataBaseConnection.
 */
public class MemorizedJobOffer {
    /**
     * Becomes the jobofferId extra, as a string, when a row is tapped.
     */
    private int id;
    private String employer;
    private String title;
    private Date deadlineDate;
    private boolean viewedOnce;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(Date deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public boolean isViewedOnce() {
        return viewedOnce;
    }

    public void setViewedOnce(boolean viewedOnce) {
        this.viewedOnce = viewedOnce;
    }
}
