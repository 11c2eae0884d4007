/*
 * Holds a holiday label with start and end dates. Both dates stay null until set, and each Date is
 * kept and returned by reference, so later changes to the passed object show here.
 */
package com.quarara.combiEasy.programmazione;

import java.util.Date;

public class DatiFestivita {
    String Label=new String();
    Date DataInizio=null;
    Date DataFine=null;

    public void setDataInizio(Date DataI){
        DataInizio=DataI;
    }
    public void setDataFine(Date DataF){
        DataFine=DataF;
    }
    public void setLabel(String label){
        Label=label;
    }
    public Date getDataFine() {
        return DataFine;
    }

    public String getLabel() {
        return Label;
    }

    public Date getDataInizio() {
        return DataInizio;
    }

}
