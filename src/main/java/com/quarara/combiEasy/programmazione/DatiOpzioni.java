/*
 * Holds one set of option values: eight int fields and one boolean flag, each with a plain setter
 * and getter. None of the setters validate or range-check their input. The fields are
 * package-private, so other classes in this package can also read and write them directly,
 * bypassing the accessors.
 */
package com.quarara.combiEasy.programmazione;

public class DatiOpzioni {
    int NumChiam;
    int RipMess;
    int NumSms;
    int RitChiam;
    int NumCifreCod;
    int TastAntirap;
    int TastSoccMed;
    int Lingua;
    boolean BlkIngre4;

    public void setTastSoccMed(int tastSoccMed) {
        TastSoccMed = tastSoccMed;
    }

    public void setTastAntirap(int tastAntirap) {
        TastAntirap = tastAntirap;
    }

    public void setRitChiam(int ritChiam) {
        RitChiam = ritChiam;
    }

    public void setRipMess(int ripMess) {
        RipMess = ripMess;
    }

    public void setNumSms(int numSms) {
        NumSms = numSms;
    }

    public void setNumChiam(int numChiam) {
        NumChiam = numChiam;
    }

    public void setLingua(int lingua) {
        Lingua = lingua;
    }

    public void setBlkIngre4(boolean BlkIngre4) {
        this.BlkIngre4 = BlkIngre4;
    }

    /**
     * This is the reader for BlkIngre4 even though its name differs from the field and its setter,
     * so search for getBloccoIngr4 when tracing where the flag is read.
     */
    public boolean getBloccoIngr4() {
        return BlkIngre4;
    }

    public void setNumCifreCod(int NumCifreCod) {
        this.NumCifreCod = NumCifreCod;
    }

    public int getNumCifreCod() {
        return NumCifreCod;
    }

    public int getRitChiam() {
        return RitChiam;
    }

    public int getNumSms() {
        return NumSms;
    }

    public int getNumChiam() {
        return NumChiam;
    }

    public int getRipMess() {
        return RipMess;
    }

    public int getTastSoccMed() {
        return TastSoccMed;
    }

    public int getTastAntirap() {
        return TastAntirap;
    }

    public int getLingua() {
        return Lingua;
    }

    /**
     * Every value set here is what Java would assign by default anyway, so a new instance starts
     * with all numbers at 0 and the flag false.
     */
    public DatiOpzioni(){
        NumChiam=0;
        RipMess=0;
        NumSms=0;
        RitChiam=0;
        NumCifreCod=0;
        TastAntirap=0;
        TastSoccMed=0;
        Lingua=0;
        BlkIngre4=false;
    }

}
