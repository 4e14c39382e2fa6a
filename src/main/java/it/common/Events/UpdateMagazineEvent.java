/*
 * Event object pairing a magazine with an int selected position; both are fixed at construction
 * and returned unchanged.
 */
package it.common.Events;

import it.common.Models.Magazine;

public class UpdateMagazineEvent {

    private Magazine magazine;
    private int posMagazineSelected;

    public UpdateMagazineEvent(Magazine magazine, int posMagazineSelected)
    {
        this.magazine = magazine;
        this.posMagazineSelected = posMagazineSelected;
    }

    public Magazine getMagazine(){
        return magazine;
    }

    public int getPosMagazineSelected(){
        return this.posMagazineSelected;
    }

}
