/*
 * Plain holder for an ad type and its data, built through Builder or filled by setters.
 */
package com.en.gm.param;

public class EnGMAdsInfo {

    private String aType;
    private String aData;

    public String getaData() {
        return aData;
    }

    public String getaType() {
        return aType;
    }

    public void setaData(String aData) {
        this.aData = aData;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    /**
     * Builder fields start null, and each build call makes a new EnGMAdsInfo with both values
     * copied, so one Builder can yield several independent objects.
     */
    public static class Builder {

        private String aType = null;
        private String aData = null;

        public Builder adsData(String aData) {
            this.aData = aData;
            return this;
        }

        public Builder adsType(String aType) {
            this.aType = aType;
            return this;
        }

        public EnGMAdsInfo build(){
            EnGMAdsInfo info = new EnGMAdsInfo();
            info.aType = this.aType;
            info.aData = this.aData;
            return info;
        }

    }

}
