/*
 * Holds one row of values: a code, an image kept both as a Bitmap and as a string, a title, an int
 * quantity and three float amounts, each with a plain getter and setter. Nothing is computed,
 * validated or kept in sync here, so callers own the consistency between fields.
 */
package com.quarara.combiEasy;

import android.graphics.Bitmap;

public class infoPreventivi {

    String codice;
    /**
     * Set independently of immagineStr; changing one never updates the other.
     */
    Bitmap immagine;
    String immagineStr;
    String titolo;
    int quantita;
    float pr_unit;
    float sconto;
    /**
     * Stored as given and not recomputed from quantita, pr_unit and sconto, so after their setters
     * run it only changes through setTotale.
     */
    float totale;

    /**
     * Assigns each argument straight to its field; null references are accepted and stored.
     */
    public infoPreventivi(String codice, Bitmap immagine, String immagineStr, String titolo, int quantita, float pr_unit, float sconto, float totale
                          ) {
        this.codice = codice;
        this.immagine = immagine;
        this.immagineStr = immagineStr;
        this.titolo = titolo;
        this.quantita = quantita;
        this.pr_unit= pr_unit;
        this.sconto = sconto;
        this.totale = totale;
    }

    public String getCodice() {
        return codice;
    }

    public Bitmap getImmagine() {
        return immagine;
    }

    public String getImmagineStr() {
        return immagineStr;
    }

    public String getTitolo() {
        return titolo;
    }

    public int getQuantita() {
        return quantita;
    }

    public float getPr_unit() {
        return pr_unit;
    }

    public float getSconto() {
        return sconto;
    }

    public float getTotale() {
        return totale;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public void setImmagine(Bitmap immagine) {
        this.immagine = immagine;
    }

    public void setImmagineStr(String immagineStr) { this.immagineStr = immagineStr; }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public void setQuantita(int quantita) {
        this.quantita = quantita;
    }

    public void setPr_unit(float pr_unit){ this.pr_unit = pr_unit; }

    public void setSconto(float sconto) {
        this.sconto = sconto;
    }

    public void setTotale(float totale) {
        this.totale = totale;
    }
}
