/*
 * Holds one scheduled entry: a Date that stays null until set, an int activity code starting at 0,
 * an int command parameter and one boolean per user code, sized by Costanti.MAX_COD_UTENTE.
 * setParamCode stores the caller's array by reference, so the array's length then follows whatever
 * the caller passed.
 */
package com.quarara.combiEasy.programmazione;

import java.util.Date;

public class DatiProgramma {

    Date OraProg = null;
    int Attivita = 0;
    int paramCommand;
    boolean[] paramCode = new boolean[Costanti.MAX_COD_UTENTE];

    public void setParamCommand(int paramCommand) {
        this.paramCommand = paramCommand;
    }

    public void setParamCode(boolean[] paramCode) {
        this.paramCode = paramCode;
    }

    public void setOraProg(Date oraProg) {
        this.OraProg = oraProg;
    }

    public void setAttivita(int attivita) {
        this.Attivita = attivita;
    }

    public int getParamCommand() {
        return paramCommand;
    }

    public int getAttivita() {
        return Attivita;
    }

    public boolean[] getParamCode() {
        return paramCode;
    }

    public Date getOraProg() {
        return OraProg;
    }

}
