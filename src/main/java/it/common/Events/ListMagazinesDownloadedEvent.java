/*
 * Event object carrying a list of magazines; the list reference is stored and returned as given,
 * without copying.
 */
package it.common.Events;

import it.common.Models.Magazine;

import java.util.ArrayList;

public class ListMagazinesDownloadedEvent {

    private ArrayList<Magazine> listMagazines;

    public ListMagazinesDownloadedEvent(ArrayList<Magazine> list)
    {
        listMagazines = list;
    }

    public ArrayList<Magazine> getMagazines(){
        return listMagazines;
    }

}
