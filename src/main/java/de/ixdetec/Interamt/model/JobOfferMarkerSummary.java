/*
 * A plain mutable holder for one job offer's employer, title and id. The map click listener reads
 * only the id.
 */
package de.ixdetec.Interamt.model;

public class JobOfferMarkerSummary {

    public String employer;
    public String title;
    public String offerId;

    public JobOfferMarkerSummary(String employer, String title, String offerId) {
        this.employer = employer;
        this.title = title;
        this.offerId = offerId;
    }
}
