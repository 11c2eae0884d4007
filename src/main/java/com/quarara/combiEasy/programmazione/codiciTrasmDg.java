/*
 * Holds a set of per-event boolean selections: two per-input arrays, AllarmeIngresso and insArea,
 * plus single flags for total arming, low battery, robbery, coercion and the periodic test. Both
 * arrays are sized by Costanti.IngressiN and start all false. Setters store arrays by reference,
 * so a replaced array may have any length.
 */
package com.quarara.combiEasy.programmazione;

public class codiciTrasmDg {
    boolean[] AllarmeIngresso;
    boolean[] insArea;
    boolean insTot;
    boolean BatteriaScarica;
    boolean Rapina;
    boolean Coercizione;
    boolean TestPeriodico;
    byte dummy;

    public void setTestPeriodico(boolean testPeriodico) {
        TestPeriodico = testPeriodico;
    }

    public void setRapina(boolean rapina) {
        Rapina = rapina;
    }

    public void setInsTot(boolean insTot) {
        this.insTot = insTot;
    }

    public void setInsArea(boolean[] insArea) {
        this.insArea = insArea;
    }

    public void setCoercizione(boolean coercizione) {
        Coercizione = coercizione;
    }

    public void setBatteriaScarica(boolean batteriaScarica) {
        BatteriaScarica = batteriaScarica;
    }

    public void setAllarmeIngresso(boolean[] allarmeIngresso) {
        AllarmeIngresso = allarmeIngresso;
    }

    public boolean isTestPeriodico() {
        return TestPeriodico;
    }

    public boolean isRapina() {
        return Rapina;
    }

    public boolean isInsTot() {
        return insTot;
    }

    public boolean[] getInsArea() {
        return insArea;
    }

    public boolean isCoercizione() {
        return Coercizione;
    }

    public boolean isBatteriaScarica() {
        return BatteriaScarica;
    }

    public boolean[] getAllarmeIngresso() {
        return AllarmeIngresso;
    }

    public codiciTrasmDg(){
        AllarmeIngresso = new boolean[Costanti.IngressiN];
        // insArea uses the same IngressiN length as AllarmeIngresso, so both arrays share the same
        // index range.
        insArea = new boolean[Costanti.IngressiN];
        insTot = false;
        BatteriaScarica = false;
        Rapina = false;
        Coercizione = false;
        TestPeriodico = false;
    }
}
