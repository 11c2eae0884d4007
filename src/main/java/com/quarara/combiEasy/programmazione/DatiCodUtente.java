/*
 * Holds one user code's name, code string, six remote-control flags and a temporary flag, moved
 * through setters and getters; the six flags go in and out as a boolean array in matching order.
 */
package com.quarara.combiEasy.programmazione;

public class DatiCodUtente {
    String name=new String();
    String code=new String();
    boolean telecom1=false;
    boolean telecom2=false;
    boolean telecom3=false;
    boolean telecom4=false;
    boolean telecom5=false;
    boolean telecom6=false;
    boolean temporaneo=false;

    public void setTemporaneo(boolean temp){
        temporaneo=temp;
    }
    /**
     * Reads exactly indices 0 to 5 into telecom1 to telecom6: a shorter array throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public void setTelecomandi(boolean [] telecomandi){
        telecom1=telecomandi[0];
        telecom2=telecomandi[1];
        telecom3=telecomandi[2];
        telecom4=telecomandi[3];
        telecom5=telecomandi[4];
        telecom6=telecomandi[5];
    }
    public void setName(String name){
        this.name=name;
    }
    public void setCode(String code){
        this.code=code;
    }
    /**
     * Builds a new array on each call, so changing the returned array does not alter this object.
     */
    public boolean[] getComandi(){
        boolean [] bRet=new boolean[]{telecom1,telecom2,telecom3,telecom4,telecom5,telecom6};
        return bRet;
    }
    public boolean getTemporaneo(){
        return temporaneo;
    }
    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
}
