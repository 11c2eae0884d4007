/*
 * Holds the settings of one input or output: four command and SMS code strings, a label, five int
 * parameters plus OpMode, and two Boolean flags. One constructor fills defaults around a given
 * OpMode; the other sets every field. Afterwards only the strings and TermLinea have public
 * setters. The remaining fields change only through direct access from code in the same package,
 * since all fields have package access.
 */
package com.quarara.combiEasy.programmazione;

public class DatiIO {
        String ComAtt;
        String ComDisatt;
        String SmsCodAtt;
        String SmsCodDisatt;
        String Label;
        int ingFeed;
        int TermLinea;
        int OpMode;
        int FunzClip;
        int DurImp;
        int Type;
        /**
         * Boxed Boolean fields; both constructors set them to non-null values, so their getters
         * return null only if package code assigns null directly.
         */
        Boolean statoRiposo;
        Boolean tipoUscita;

    public void setSmsCodDisatt(String smsCodDisatt) {
        SmsCodDisatt = smsCodDisatt;
    }

    public void setSmsCodAtt(String smsCodAtt) {
        SmsCodAtt = smsCodAtt;
    }

    public void setComDisatt(String comDisatt) {
        ComDisatt = comDisatt;
    }

    public void setComAtt(String comAtt) {
        ComAtt = comAtt;
    }

    public void setTermLinea(int termLinea) {
        TermLinea = termLinea;
    }
    public void setLabel(String label) {
        Label = label;
    }

    public int getIngFeed() {
        return ingFeed;
    }

    public int getType() {
        return Type;
    }

    public int getDurImp() {
        return DurImp;
    }

    public Boolean getStatoRiposo() {
        return statoRiposo;
    }

    public Boolean getTipoUscita() {
        return tipoUscita;
    }

    public int getFunzClip() {
        return FunzClip;
    }

    public int getOpMode() {
        return OpMode;
    }

    public int getTermLinea() {
        return TermLinea;
    }

    public String getLabel() {
        return Label;
    }

    public String getComAtt() {
        return ComAtt;
    }

    public String getComDisatt() {
        return ComDisatt;
    }

    public String getSmsCodAtt() {
        return SmsCodAtt;
    }

    public String getSmsCodDisatt() {
        return SmsCodDisatt;
    }

    /**
     * Strings start empty rather than null, the ints at 0 and both flags false, so every getter
     * has a value straight after construction.
     */
    public DatiIO(int OpMode)
        {
            ComAtt = new String();
            ComDisatt = new String();
            SmsCodAtt = new String();
            SmsCodDisatt = new String();
            Label = new String();

            ingFeed=0;
            TermLinea = 0;
            this.OpMode = OpMode;
            FunzClip = 0;
            DurImp=0;
            Type=0;
            statoRiposo=false;
            tipoUscita=false;
        }
    /**
     * Copies each argument as given, with no checks: null strings are stored as null, and the two
     * primitive booleans are boxed into the Boolean fields.
     */
    public DatiIO(String ComAtt, String ComDisatt, String SmsCodAtt, String SmsCodDisatt, String Label,int ingFeed,
                         int TermLinea, int OpMode, int FunzClip, int DurImp, int Type, boolean statoRiposo, boolean tipoUscita)
        {
            this.ComAtt = ComAtt;
            this.ComDisatt = ComDisatt;
            this.SmsCodAtt = SmsCodAtt;
            this.SmsCodDisatt = SmsCodDisatt;
            this.Label = Label;
            this.ingFeed = ingFeed;
            this.TermLinea = TermLinea;
            this.OpMode = OpMode;
            this.FunzClip = FunzClip;
            this.DurImp=DurImp;
            this.Type=Type;
            this.statoRiposo=statoRiposo;
            this.tipoUscita=tipoUscita;
        }
    }
