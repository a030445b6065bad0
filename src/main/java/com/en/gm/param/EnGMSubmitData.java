/*
 * Holds one submission's role and server values, filled through SubmitBuilder. build() copies the
 * builder's fields into a new object. The string fields, level and type can be read through
 * getters, while balance, vip, party and create time can be read only through toHash, which turns
 * the data into a String map keyed by EnGMQuantity's keys. The object has no setters, so its
 * values are fixed once built.
 */
package com.en.gm.param;

import com.en.gm.EnGMQuantity;

import java.util.HashMap;

/**
 * Role and server data the game submits (role created, server entered, level up, ...). Built with
 * SubmitBuilder; read by EventSubmitParam and, through toHash(), by EnGMCore.gMSubmitDataEn.
 */
public class EnGMSubmitData {
// 游戏角色id
    private String submitRoleId;
// 游戏角色名
    private String submitRoleName;
// 游戏角色等级
    private int submitRoleLevel;
// 区服id
    private String submitServerId;
// 区服名
    private String submitServerName;
// 余额
    private int submitBalance;
// vip等级
    private int submitVip;
// 帮派名
    private String submitParty;
// 角色创建时间
    private long submitTimeCreate;
// 上报类型（EnGMQuantity.SUBMIT_TYPE_*）
    private String submitType;
// 透传参数
    private String submitExt;

    public String getSubmitExt() {
        return submitExt;
    }

    public String getSubmitRoleId() {
        return submitRoleId;
    }

    public int getSubmitRoleLevel() {
        return submitRoleLevel;
    }

    public String getSubmitRoleName() {
        return submitRoleName;
    }

    public String getSubmitServerId() {
        return submitServerId;
    }

    public String getSubmitServerName() {
        return submitServerName;
    }

    /**
     * The type can be read only here, because toHash does not put it into the map.
     */
    public String getSubmitType() {
        return submitType;
    }

    /**
     * The data keyed by EnGMQuantity's SUBMIT_* keys, numbers as text. Null strings are left out,
     * and so are SUBMIT_UP_TIME and SUBMIT_LAST_ROLE_NAME, which the builder has no value for.
     */
    public HashMap<String, String> toHash() {
        // A new map is built on each call, so callers may change it freely.
        HashMap<String, String> map = new HashMap<>();
        putIfSet(map, EnGMQuantity.SUBMIT_ROLE_ID, submitRoleId);
        putIfSet(map, EnGMQuantity.SUBMIT_ROLE_NAME, submitRoleName);
        // Number fields are always present; an unset level gives "0", and level 35 gives "35".
        map.put(EnGMQuantity.SUBMIT_ROLE_LEVEL, String.valueOf(submitRoleLevel));
        putIfSet(map, EnGMQuantity.SUBMIT_SERVER_ID, submitServerId);
        putIfSet(map, EnGMQuantity.SUBMIT_SERVER_NAME, submitServerName);
        map.put(EnGMQuantity.SUBMIT_BALANCE, String.valueOf(submitBalance));
        map.put(EnGMQuantity.SUBMIT_VIP, String.valueOf(submitVip));
        putIfSet(map, EnGMQuantity.SUBMIT_PARTY_NAME, submitParty);
        putIfSet(map, EnGMQuantity.SUBMIT_EXT, submitExt);
        // The create time is sent as a whole long without any unit conversion, for example "0"
        // when it was never set.
        map.put(EnGMQuantity.SUBMIT_CREATE_TIME, String.valueOf(submitTimeCreate));
        return map;
    }

    /**
     * A null string leaves the key absent rather than mapping it to null or to "null".
     */
    private static void putIfSet(HashMap<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Any field left unset keeps its default: null for strings, 0 for the numbers.
     */
    public static class SubmitBuilder {

        /**
         * These are the same values the fields would default to anyway, written out explicitly.
         */
        private String submitRoleId = null;
        private String submitRoleName = null;
        private int submitRoleLevel = 0;
        private String submitServerId = null;
        private String submitServerName = null;
        private int submitBalance = 0;
        private int submitVip = 0;
        private String submitParty = null;
        private long submitTimeCreate = 0L;
        private String submitType = null;
        private String submitExt = null;

        public SubmitBuilder submitBalance(int submitBalance) {
            this.submitBalance = submitBalance;
            return this;
        }

        public SubmitBuilder submitExt(String submitExt) {
            this.submitExt = submitExt;
            return this;
        }

        public SubmitBuilder submitParty(String submitParty) {
            this.submitParty = submitParty;
            return this;
        }

        public SubmitBuilder submitRoleId(String submitRoleId) {
            this.submitRoleId = submitRoleId;
            return this;
        }

        /**
         * There is no range check, so zero or negative levels are kept as given.
         */
        public SubmitBuilder submitRoleLevel(int submitRoleLevel) {
            this.submitRoleLevel = submitRoleLevel;
            return this;
        }

        public SubmitBuilder submitRoleName(String submitRoleName) {
            this.submitRoleName = submitRoleName;
            return this;
        }

        public SubmitBuilder submitServerId(String submitServerId) {
            this.submitServerId = submitServerId;
            return this;
        }

        public SubmitBuilder submitServerName(String submitServerName) {
            this.submitServerName = submitServerName;
            return this;
        }

        public SubmitBuilder submitTimeCreate(long submitTimeCreate) {
            this.submitTimeCreate = submitTimeCreate;
            return this;
        }

        /**
         * Any string, or null, is accepted; it is not checked against the SUBMIT_TYPE constants.
         */
        public SubmitBuilder submitType(String submitType) {
            this.submitType = submitType;
            return this;
        }

        public SubmitBuilder submitVip(int submitVip) {
            this.submitVip = submitVip;
            return this;
        }

        /**
         * Copies the eleven builder fields.
         */
        public EnGMSubmitData build() {
            // Each call creates a new object, so the builder can be reused, and later changes to
            // it do not reach objects already built.
            EnGMSubmitData data = new EnGMSubmitData();
            data.submitRoleId = this.submitRoleId;
            data.submitRoleName = this.submitRoleName;
            data.submitRoleLevel = this.submitRoleLevel;
            data.submitServerId = this.submitServerId;
            data.submitServerName = this.submitServerName;
            data.submitBalance = this.submitBalance;
            data.submitVip = this.submitVip;
            data.submitParty = this.submitParty;
            data.submitTimeCreate = this.submitTimeCreate;
            data.submitType = this.submitType;
            data.submitExt = this.submitExt;
            return data;
        }

    }
}
