/*
 * Holds IP-transmission settings: an access point name, two cloud password strings, cloud
 * endpoints and four integer values. Each endpoint is an iPEndPoint address/port pair, and the
 * endpoints are kept in two-element arrays created by the constructor. CloudEndPoint is public and
 * has a setter, so callers can replace the whole array. Getters and setters pass values and array
 * references through unchanged.
 */
package com.quarara.combiEasy.programmazione;

public class DatiProgTrasmIp {

    /**
     * Pairs an address string with a port; a new endpoint has port -1 and an empty address until
     * they are set.
     */
    public static class iPEndPoint {
        int Porta = -1;
        String IndirizzoIP = new String();

        public void setPorta(int Porta) {
            this.Porta = Porta;
        }

        public void setIndirizzoIP(String indirizzoIP) {
            IndirizzoIP = indirizzoIP;
        }

        public String getIndirizzoIP() {
            return IndirizzoIP;
        }

        /**
         * The int is boxed on return, so an endpoint whose port was never set yields -1, never
         * null.
         */
        public Integer getPorta(){
            return Porta;
        }

    }
    String APN = new String(); // Access Point Name
    String PwdCloud = new String();
    String PwdTecCloud = new String();
    public iPEndPoint[] CloudEndPoint;
    iPEndPoint[] IPEndPointDummy; // appoggio
    int RitardoFonia;
    int CloudConn;
    int DisconnettiCloud;
    int CloudRitardoTimeout;

    public void setRitardoFonia(int RitardoFonia) {
        this.RitardoFonia = RitardoFonia;
    }

    public void setPwdTecCloud(String PwdTecCloud) {
        this.PwdTecCloud = PwdTecCloud;
    }

    public void setPwdCloud(String PwdCloud) {
        this.PwdCloud = PwdCloud;
    }

    public void setIPEndPointDummy(iPEndPoint[] IPEndPointDummy) {
        this.IPEndPointDummy = IPEndPointDummy;
    }

    public void setDisconnettiCloud(int DisconnettiCloud) {
        this.DisconnettiCloud = DisconnettiCloud;
    }

    public void setCloudRitardoTimeout(int CloudRitardoTimeout) {
        this.CloudRitardoTimeout = CloudRitardoTimeout;
    }

    public void setCloudEndPoint(iPEndPoint[] CloudEndPoint) {
        this.CloudEndPoint = CloudEndPoint;
    }

    public void setCloudConn(int CloudConn) {
        this.CloudConn = CloudConn;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }

    public int getCloudConn() {
        return CloudConn;
    }

    public int getCloudRitardoTimeout() {
        return CloudRitardoTimeout;
    }

    public int getDisconnettiCloud() {
        return DisconnettiCloud;
    }

    public int getRitardoFonia() {
        return RitardoFonia;
    }

    public iPEndPoint[] getCloudEndPoint() {
        return CloudEndPoint;
    }

    public iPEndPoint[] getIPEndPointDummy() {
        return IPEndPointDummy;
    }

    public String getAPN() {
        return APN;
    }

    public String getPwdCloud() {
        return PwdCloud;
    }

    public String getPwdTecCloud() {
        return PwdTecCloud;
    }

    public DatiProgTrasmIp() {

        RitardoFonia = 0;
        CloudConn = 0;
        DisconnettiCloud = 0;
        // This is the only field here with a non-zero default; the other three ints start at 0.
        CloudRitardoTimeout = 5;

        // CloudEndPoint has two slots, but only index 0 gets an object, so index 1 is null until
        // the array is replaced or filled. IPEndPointDummy gets objects in both of its slots.
        this.CloudEndPoint = new iPEndPoint[2];
        this.IPEndPointDummy = new iPEndPoint[2];
        this.CloudEndPoint[0] = new iPEndPoint();
        this.IPEndPointDummy[0] = new iPEndPoint();
        this.IPEndPointDummy[1] = new iPEndPoint();
    }
}
