package com.alvilix.odoconuser.pojo;

/**
 * GSM cell of the phone, sent with an SOS alert. cid and lac default to 0, mcc and mnc to "".
 */
public class NetworkLocationParam {

    private int cid = 0;
    private int lac = 0;
    private String mcc = "";
    private String mnc = "";

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }
}
