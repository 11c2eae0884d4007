/*
 * Holds GSM settings as two strings, two flags and two ints, each with one setter and one getter;
 * the fields start empty, false and 0.
 */
package com.quarara.combiEasy.programmazione;

public class DatiGsm {
    String nMultiCtrl=new String();
    String prefInt=new String();
    boolean BuzzerON=false;
    boolean AbCredRes=false;
    int ValCredRes=0;
    int RitGsm=0;

    /**
     * Both int setters store the value as given, with no range check, so any int, including a
     * negative one, is kept.
     */
    public void setValCredRes(int valCredRes) {
        ValCredRes = valCredRes;
    }

    public void setRitGsm(int ritGsm) {
        RitGsm = ritGsm;
    }

    public void setPrefInt(String prefInt) {
        this.prefInt = prefInt;
    }

    public void setnMultiCtrl(String nMultiCtrl) {
        this.nMultiCtrl = nMultiCtrl;
    }

    public void setBuzzerON(boolean buzzerON) {
        BuzzerON = buzzerON;
    }

    public void setAbCredRes(boolean abCredRes) {
        AbCredRes = abCredRes;
    }

    public String getPrefInt() {
        return prefInt;
    }

    public String getnMultiCtrl() {
        return nMultiCtrl;
    }

    public boolean getAbCredRes() {
        return AbCredRes;
    }

    public boolean getBuzzerON() {
        return BuzzerON;
    }

    public int getValCredRes() {
        return ValCredRes;
    }

    public int getRitGsm() {
        return RitGsm;
    }
}
