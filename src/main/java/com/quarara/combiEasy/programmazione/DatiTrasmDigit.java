/*
 * Holds digital-transmission settings: a peripheral code, several phone numbers, a timestamp flag,
 * an int SiaIP value, alarm and restore code selections and three integer values. The constructor
 * allocates the phone-number arrays from Costanti limits and sets the strings to empty. It also
 * creates separate codiciTrasmDg objects for alarm and restore, so changing one set of codes
 * leaves the other untouched. Accessors pass values and references straight through.
 */
package com.quarara.combiEasy.programmazione;

public class DatiTrasmDigit {
    String CodicePeriferica;
    String NumTelTeleg;
    boolean TimeStamp;
    int SiaIP;
    String[] NumTelIntRm; // Nº Tel Interrogazione Remota
    String[] NumTelCentr; // Nº tel Centrali - Max 4 numeri
    codiciTrasmDg CodiciAllarme;
    codiciTrasmDg CodiciRipristino;
    int IntervalloTestPeriodico;
    int FormatoDati;
    int TentativiChiamateDati;


    public boolean isTimeStamp() {
        return TimeStamp;
    }

    public int getSiaIP() {
        return SiaIP;
    }

    public void setTimeStamp(boolean timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setTentativiChiamateDati(int tentativiChiamateDati) {
        TentativiChiamateDati = tentativiChiamateDati;
    }

    public void setSiaIP(int siaIP) {
        SiaIP = siaIP;
    }

    public void setNumTelTeleg(String numTelTeleg) {
        NumTelTeleg = numTelTeleg;
    }

    /**
     * Stores the caller's array itself, so its length may differ from
     * MAX_NUMERI_INTERROGAZIONE_REM and later changes made by the caller show through here.
     */
    public void setNumTelIntRm(String[] numTelIntRm) {
        NumTelIntRm = numTelIntRm;
    }

    public void setNumTelCentr(String[] numTelCentr) {
        NumTelCentr = numTelCentr;
    }

    public void setIntervalloTestPeriodico(int intervalloTestPeriodico) {
        IntervalloTestPeriodico = intervalloTestPeriodico;
    }

    public void setFormatoDati(int formatoDati) {
        FormatoDati = formatoDati;
    }

    public void setCodiciRipristino(codiciTrasmDg codiciRipristino) {
        CodiciRipristino = codiciRipristino;
    }

    public void setCodiciAllarme(codiciTrasmDg codiciAllarme) {
        CodiciAllarme = codiciAllarme;
    }

    public void setCodicePeriferica(String codicePeriferica) {
        CodicePeriferica = codicePeriferica;
    }

    public String[] getNumTelIntRm() {
        return NumTelIntRm;
    }

    public String[] getNumTelCentr() {
        return NumTelCentr;
    }

    public String getNumTelTeleg() {
        return NumTelTeleg;
    }

    public String getCodicePeriferica() {
        return CodicePeriferica;
    }

    public int getTentativiChiamateDati() {
        return TentativiChiamateDati;
    }

    public int getIntervalloTestPeriodico() {
        return IntervalloTestPeriodico;
    }

    public int getFormatoDati() {
        return FormatoDati;
    }

    public codiciTrasmDg getCodiciRipristino() {
        return CodiciRipristino;
    }

    public codiciTrasmDg getCodiciAllarme() {
        return CodiciAllarme;
    }

    public DatiTrasmDigit(){

        // Both phone arrays start with every entry null, not empty strings, so code reading a
        // number must handle null.
        NumTelIntRm = new String[Costanti.MAX_NUMERI_INTERROGAZIONE_REM];
        NumTelCentr = new String[Costanti.MAX_NUMERI_CENTRALE];
        CodicePeriferica = new String();
        NumTelTeleg = new String();
        TimeStamp = false;
        SiaIP = 0;
        CodiciAllarme = new codiciTrasmDg();
        CodiciRipristino = new codiciTrasmDg();
        IntervalloTestPeriodico = 0;
        FormatoDati = 0;
        // TentativiChiamateDati starts at 8, the only numeric setting here with a non-zero
        // default.
        TentativiChiamateDati = 8;

    }
}
