/*
 * Groups one time-based schedule: an on/off flag, a label, seven weekday flags, a holiday flag
 * array and an array of DatiProgramma entries. The constructor sizes the arrays from Costanti and
 * fills every Programma slot with a fresh DatiProgramma, so callers can index entries without null
 * checks. The setters store the caller's arrays by reference, with no copy and no length check.
 */
package com.quarara.combiEasy.programmazione;

public class DatiProgOrario {
    boolean ProgOn;
    DatiProgramma Programma[];
    boolean Festivi[];
    boolean GiorniSett[];
    String Label = new String();

    public boolean getProgOn(){
        return ProgOn;
    }

    public boolean[] getFestivi(){
        return Festivi;
    }

    public boolean[] getGiorniSett(){return GiorniSett;}

    public String getLabel() {
        return  Label;
    }

    public DatiProgramma[] getProgramma(){return Programma;}

    public void setProgOn(boolean ProgOn) {
        this.ProgOn = ProgOn;
    }

    public void setProgramma(DatiProgramma[] Programma) {
        this.Programma = Programma;
    }

    public void setFestivi(boolean[] Festivi) {
        this.Festivi = Festivi;
    }

    public void setGiorniSett(boolean[] GiornoSett) {
        this.GiorniSett = GiornoSett;
    }

    public void setLabel(String Label) {
        this.Label = Label;
    }

    public DatiProgOrario() {

        // Fixed at seven, one flag per weekday; setGiorniSett can later replace it with an array
        // of any length.
        GiorniSett = new boolean[7];
        ProgOn = false;
        Programma = new DatiProgramma[Costanti.MAX_PROGRAMMI];
        Festivi = new boolean[Costanti.MAX_FESTIVI];
        for(int i = 0; i < Costanti.MAX_PROGRAMMI ; i++){
            this.Programma[i] = new DatiProgramma();
        }
    }

}
