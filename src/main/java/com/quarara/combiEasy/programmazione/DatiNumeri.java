/*
 * Holds one telephone number with three Boolean flag arrays. The constructor sizes and fills every
 * array with false, and the getters and setters hand the arrays over by reference.
 */
package com.quarara.combiEasy.programmazione;

import java.util.Arrays;

public class DatiNumeri {
    Boolean bClipU_AR[];
    Boolean chkSms[]=new Boolean[10];
    Boolean chkFonia[]=new Boolean[Costanti.MAX_USCITE+Costanti.EVENTI_FONIA_BYTE];
    String NumTel = new String();
    /**
     * Record size of one number: 16+1+1+1+1 = 20, the same stride Costanti uses to compute
     * PRGUSCITE_V1_ADDR.
     */
    public static int Dim = Costanti.MAX_DIM_NUMERO + Costanti.EVENTI_FONIA_BYTE + Costanti.EVENTI_SMS_BYTE + Costanti.SMS_SPECIALI_BYTE + 1;

    public Boolean[] getbClipU_AR() {
        return bClipU_AR;
    }

    public Boolean[] getChkSms() {
        return chkSms;
    }

    public Boolean[] getChkFonia() {
        return chkFonia;
    }

    public String getNumTel() {
        return NumTel;
    }
    
    /**
     * Stores the caller's array itself, so later writes through either reference are shared; a
     * null or shorter array replaces the filled default.
     */
    public void setbClipU_AR(Boolean[] bClipU_AR) {
    	this.bClipU_AR = bClipU_AR;
	}

    public void setChkFonia(Boolean[] chkFonia) {
        this.chkFonia = chkFonia;
    }

    public void setChkSms(Boolean[] chkSms) {
        this.chkSms = chkSms;
    }

    public void setNumTel(String numTel) {
        NumTel=numTel;
    }

    /**
     * Filling is needed because a new Boolean[] holds nulls, which throw NullPointerException when
     * unboxed. bClipU_AR gets 6+1 = 7 slots, chkFonia 7 and chkSms 10.
     */
    public DatiNumeri()
        {
            bClipU_AR = new Boolean[Costanti.MAX_USCITE+1];
    		Arrays.fill(bClipU_AR, false);

            Arrays.fill(chkFonia,false);
            Arrays.fill(chkSms,false);
        }
}
